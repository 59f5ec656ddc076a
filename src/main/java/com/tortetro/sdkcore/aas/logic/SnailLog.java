package com.tortetro.sdkcore.aas.logic;

import android.content.Context;

import com.tortetro.sdkcore.util.SdkLog;

/**
 * Collects login failures into the log. A failure after a login started also notes how long
 * that login has been running.
 */
public final class SnailLog {

    private static final String TAG = "SnailLog";

    /** Set when a login starts; 0 while none has started. */
    public static long loginStartTime;

    private SnailLog() {
    }

    public static void collectOnLoginFaild(Context context, String isSuccess, String result,
                                           String toastMessage) {
        String line = "login failed: " + isSuccess + ", " + result + ", " + toastMessage;
        if (loginStartTime > 0) {
            line += ", " + (System.currentTimeMillis() - loginStartTime) + " ms after login start";
        }
        SdkLog.w(TAG, line);
    }

    public static void collectOnCatchError(Context context, Exception e) {
        SdkLog.w(TAG, e);
    }
}
