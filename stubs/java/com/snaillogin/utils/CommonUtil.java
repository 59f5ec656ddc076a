/*
 * Stand-in for the sign-in service client's utilities (com.snaillogin.utils): the device's SIM
 * id, read from the real TelephonyManager.
 */
package com.snaillogin.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.snaillogin.SnailLoginManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class CommonUtil {

    private CommonUtil() {
    }

    /**
     * A UUID made from the SIM's subscriber id (or, without one, its serial number), in the
     * context of the client's last call; "" when the phone shows no SIM.
     */
    public static String getUUIDBySim() {
        TelephonyManager tm = (TelephonyManager) SnailLoginManager.context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String sim = tm.getSubscriberId();
        if (TextUtils.isEmpty(sim)) {
            sim = tm.getSimSerialNumber();
        }
        if (TextUtils.isEmpty(sim)) {
            return "";
        }
        return UUID.nameUUIDFromBytes(sim.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
