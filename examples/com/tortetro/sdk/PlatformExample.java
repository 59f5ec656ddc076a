/*
 * Drives the platform bridge through one game session: init with the activity and a listener that
 * prints each result, login by typing a name into the login dialog, an order and a payment, role
 * creation and level-up, then exit. Arguments go in Object arrays with the activity first. Each
 * dialog step needs its positive button clicked and the main looper idled before its result can
 * show. The role report is read back from the log entries under tag appstore.
 */
package com.tortetro.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.tortetro.joinutil.SnailAnySDKListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlatformExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SnailAnySDKListener game = new SnailAnySDKListener() {
            public void onLoginSuccess(String uin, String sessionId, String loginString) {
                System.out.println("login success uin=" + uin + " session=" + sessionId + " loginString=" + loginString);
            }
            public void onLoginCancel(String msg) { System.out.println("login cancelled"); }
            public void onLoginFail(String msg) { System.out.println("login failed"); }
            public void onLogoutSuccess(String msg) { System.out.println("logged out"); }
            public void onPaymentCreateOrderNo(String order, String ext) { System.out.println("order number " + order); }
            public void onPaySuccess(String msg) { System.out.println("paid"); }
            public void onPayFail(String msg) { System.out.println("pay failed (the billing stand-in never pays)"); }
            public void onPayCancel(String msg) { System.out.println("pay cancelled"); }
        };
        IPlatformSupport platform = CPlatformSupport.getInstance();
        // onInit comes first: it receives the listener that the later results are reported
        // through.
        platform.onInit(new Object[]{activity, game});

        platform.onLogin(new Object[]{activity});
        // The latest dialog's view must be an EditText, or the cast below throws.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("player1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted before the order step starts.
        shadowOf(Looper.getMainLooper()).idle();

        platform.onCreateOrderNo(new Object[]{activity, "3", "player1", "1"});
        platform.onPay(new Object[]{activity, "serial-1", "gem60", "1", "6.0", "60 gems", "role1", "10", ""});

        platform.onCreateRole(new Object[]{activity, "Hero", "role1", "Server 3", "3"});
        platform.onRoleLevelUp(new Object[]{activity, "11", "Server 3", "3"});
        // Prints only entries under tag appstore that start with snailLevelUpload; nothing prints
        // if no such entry was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("appstore")) {
            if (item.msg.startsWith("snailLevelUpload")) {
                System.out.println("role report: " + item.msg);
            }
        }

        platform.onExitGame(new Object[]{activity});
        // Confirms the exit dialog; isFinishing below shows whether that finished the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("activity finishing after exit: " + activity.isFinishing());
    }
}
