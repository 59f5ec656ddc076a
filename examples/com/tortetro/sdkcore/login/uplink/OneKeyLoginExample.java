package com.tortetro.sdkcore.login.uplink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.snaillogin.SnailLoginManager;
import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.login.LoginState;
import com.tortetro.sdkcore.util.SdkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;

/**
 * Plays the login screen on a new phone: the one-key login asks, sends the SMS, polls, registers
 * the new mobile; a second one-key login then signs in by the bound SIM at once.
 */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginExample {

    @Test
    public void oneKeyLoginOnANewPhone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set once by the login's caller, before any login request.
        SdkUtil.setContext(activity);

        // The phone as the device gives it: its SIM and its line number.
        ShadowTelephonyManager phone = shadowOf(activity.getSystemService(TelephonyManager.class));
        phone.setSubscriberId("460001234567890");
        phone.setLine1Number("13912345678");

        LoginCallbackListener listener = new LoginCallbackListener() {
            @Override
            public void end(int type, int code) {
                System.out.println("login ended: " + code + ", aid " + LoginState.getInstance().getAid());
            }
        };

        new OneKeyLoginRequest().initOneKeyLogin(activity, listener);
        System.out.println("dialog shown: " + (ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("accounts at the service: " + SnailLoginManager.accounts);

        new OneKeyLoginRequest().initOneKeyLogin(activity, listener);
    }
}
