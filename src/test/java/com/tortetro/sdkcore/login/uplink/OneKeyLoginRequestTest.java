/*
 * Robolectric tests of OneKeyLoginRequest, a phone-number login driven by the SIM's subscriber id
 * and line number, a confirm dialog and an SMS uplink. The service side is simulated through
 * static SnailLoginManager fields: switches, a target number, known accounts, bound SIMs and
 * received messages. Every attempt ends with one LoginCallbackListener call, whose code is
 * appended to ends. Delayed steps run on the main looper, so tests advance its clock to reach
 * them.
 */
package com.tortetro.sdkcore.login.uplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.snaillogin.SnailLoginManager;
import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.login.LoginState;
import com.tortetro.sdkcore.util.SdkUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginRequestTest {

    private Activity activity;
    private ShadowTelephonyManager phone;
    private final List<Integer> ends = new ArrayList<>();
    /**
     * Only the result code is kept; the type argument is dropped.
     */
    private final LoginCallbackListener listener = (type, code) -> ends.add(code);

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkUtil.setContext(activity);
        phone = shadowOf(activity.getSystemService(TelephonyManager.class));
        // Each test starts with a SIM that has both a subscriber id and a line number.
        phone.setSubscriberId("460001111111111");
        phone.setLine1Number("13800000001");
        SnailLoginManager.uplinkOpen = true;
        SnailLoginManager.quickRegisterAllowed = true;
        SnailLoginManager.targetNumber = "10690000";
        // These collections are static, so they are cleared to stop one test's accounts and
        // bindings from reaching the next.
        SnailLoginManager.accounts.clear();
        SnailLoginManager.boundSims.clear();
        SnailLoginManager.receivedSms.clear();
        LoginState.getInstance().setAid(null);
    }

    private void login() {
        new OneKeyLoginRequest().initOneKeyLogin(activity, listener);
    }

    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs only tasks that are already due; the clock does not move.
        idle(0);
    }

    private static void idle(long millis) {
        // Moves the simulated clock forward and runs everything posted for that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void assertEnds(Integer... codes) {
        assertEquals(Arrays.asList(codes), ends);
    }

    @Test
    public void newPhoneConfirmsSmsThenLogsInOrRegistersAndLaterLogsInBySim() {
        SnailLoginManager.accounts.put("13800000001", "1001");
        login();
        // Nothing ends before the user confirms the dialog.
        assertEnds();
        click(AlertDialog.BUTTON_POSITIVE);
        idle(1500);
        // A known number logs in 1500 ms after the confirm and sets the aid from accounts.
        assertEnds(0);
        assertEquals("1001", LoginState.getInstance().getAid());

        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LoginState.getInstance().setAid(null);
        login();
        // A SIM that has already logged in logs in again at once, with no new dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEnds(0, 0);
        assertEquals("1001", LoginState.getInstance().getAid());

        phone.setSubscriberId("460002222222222");
        phone.setLine1Number("13800000002");
        login();
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // A new SIM with an unknown number is shown the dialog again.
        click(AlertDialog.BUTTON_POSITIVE);
        idle(1500);
        assertEnds(0, 0, 0);
        // With quick registration allowed, the unknown number gets an account, and the aid is that
        // new account.
        assertEquals(SnailLoginManager.accounts.get("13800000002"), LoginState.getInstance().getAid());
    }

    @Test
    public void eachFailureEndsWithItsCode() {
        login();
        click(AlertDialog.BUTTON_NEGATIVE);
        idle(30000);
        // Declining ends with -2, and nothing more arrives even after 30 s.
        assertEnds(-2);

        SnailLoginManager.uplinkOpen = false;
        login();
        // With the uplink closed the attempt ends with -6 before any dialog.
        assertEnds(-2, -6);
        SnailLoginManager.uplinkOpen = true;

        SnailLoginManager.targetNumber = "";
        login();
        click(AlertDialog.BUTTON_POSITIVE);
        // An empty target number fails with -4 right after the confirm.
        assertEnds(-2, -6, -4);
        SnailLoginManager.targetNumber = "10690000";

        SnailLoginManager.quickRegisterAllowed = false;
        login();
        click(AlertDialog.BUTTON_POSITIVE);
        idle(1500);
        // An unknown number with registration disallowed ends with -20 after 1500 ms.
        assertEnds(-2, -6, -4, -20);
        SnailLoginManager.quickRegisterAllowed = true;

        phone.setLine1Number(null);
        login();
        click(AlertDialog.BUTTON_POSITIVE);
        // With no line number the attempt keeps polling: 1500 + 7 * 3000 + 2000 = 24500 ms is not
        // yet enough, but -10 arrives within the next 1000 ms.
        idle(1500 + 7 * 3000 + 2000);
        assertEnds(-2, -6, -4, -20);
        idle(1000);
        assertEnds(-2, -6, -4, -20, -10);

        OneKeyLoginRequest request = new OneKeyLoginRequest();
        request.doOneKeyLogin(activity, "1", "unknown-sim", listener);
        // Calling doOneKeyLogin directly with an unbound SIM ends with -11, whether the aid is "1"
        // or null.
        request.doOneKeyLogin(activity, null, "unknown-sim", listener);
        phone.setSubscriberId(null);
        login();
        // A missing subscriber id ends with -8 before any dialog.
        assertEnds(-2, -6, -4, -20, -10, -11, -11, -8);

        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        login();
        // With no active network the attempt ends with -9.
        assertEnds(-2, -6, -4, -20, -10, -11, -11, -8, -9);
    }

    @Test
    public void pollRepliesTheServiceDoesNotGive() {
        OneKeyLoginRequest request = new OneKeyLoginRequest();
        // The callback posts its retries through this handler, so it is set on the main looper for
        // idle to run them.
        request.handler = new Handler(Looper.getMainLooper());
        LoginPollCallback poll = new LoginPollCallback(request, activity, listener);
        request.loginPollCount = 5;
        poll.onCallback(true, "{\"mobile\":\"13800000001\",\"uuidAuth\":false,\"aid\":\"1\","
                + "\"mobileType\":\"GSM\"}", null, null);
        poll.onCallback(true, "not json", null, null);
        // A success reply with these fields ends with -19; a body that is not JSON ends with -7.
        assertEnds(-19, -7);
        // Neither reply touched the poll count.
        assertEquals(5, request.loginPollCount);

        request.loginPollCount = 0;
        poll.onCallback(false, null, null, "timeout");
        idle(3000);
        // A failed reply schedules retries: the count is 3 after 3000 ms and 4 after 6000 ms, and
        // no end code is sent.
        assertEquals(3, request.loginPollCount);
        idle(3000);
        assertEquals(4, request.loginPollCount);
        assertEnds(-19, -7);
    }
}
