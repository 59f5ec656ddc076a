/*
 * Robolectric tests of CPlatformSupport, whose entry points each take an Object[] with the
 * Activity first and report to a SnailAnySDKListener. Listener calls are recorded in heard as
 * short strings. Login shows an AlertDialog whose content view is an EditText; the helpers fill it
 * in and press a button. Role reports are checked through the last message logged under the
 * "appstore" tag. The pay result listener is read by reflection from a static field. Each test
 * starts after onInit and onLogout, so it begins logged out with heard empty.
 */
package com.tortetro.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;

import com.tortetro.joinutil.SnailAnySDKListener;
import com.tortetro.mobilesdk.OnPayProcessListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CPlatformSupportTest {
    private final List<String> heard = new ArrayList<>();
    private final CPlatformSupport ps = CPlatformSupport.getInstance();
    private Activity act;

    private final SnailAnySDKListener game = new SnailAnySDKListener() {
        // Success keeps the third argument, a "#cjg_gmid..." token whose part after the comma is a
        // numeric id the tests compare between logins.
        public void onLoginSuccess(String uin, String sid, String s) { heard.add("ok " + s); }
        public void onLoginCancel(String m) { heard.add("cancel"); }
        public void onLoginFail(String m) { heard.add("fail"); }
        public void onLogoutSuccess(String m) { heard.add("logout"); }
        public void onPaymentCreateOrderNo(String o, String e) { heard.add("order " + o); }
        public void onPaySuccess(String m) { heard.add("paid"); }
        public void onPayFail(String m) { heard.add("payfail"); }
        public void onPayCancel(String m) { heard.add("paycancel"); }
    };

    @Before
    public void init() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        ps.onInit(new Object[]{act, game});
        // Logging out in setup keeps one test's login from leaking into the next; its "logout"
        // callback is then cleared.
        ps.onLogout(new Object[]{act});
        heard.clear();
    }

    /**
     * Presses a button on the most recent dialog, then idles the main looper so callbacks posted
     * by the click have run before any assertion.
     */
    private AlertDialog click(int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    /**
     * Opens the login dialog, types the account, presses the button and returns the newest
     * callback string; it throws if nothing was heard.
     */
    private String login(String account, int button) {
        ps.onLogin(new Object[]{act});
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(account);
        click(button);
        return heard.get(heard.size() - 1);
    }

    private String lastLog() {
        List<ShadowLog.LogItem> l = ShadowLog.getLogsForTag("appstore");
        // Throws if nothing has been logged under "appstore".
        return l.get(l.size() - 1).msg;
    }

    @Test
    public void initReadsMetaDataAndLifecycleRuns() {
        // After onInit the log level is Log.ERROR.
        assertEquals(Log.ERROR, LogTool.LEVEL);
        ps.onDebug(new Object[]{true});
        ps.onPause(new Object[]{act});
        ps.onResume(new Object[]{act});
        assertTrue(login("ann", AlertDialog.BUTTON_POSITIVE).startsWith("ok #cjg_gmid"));
        ps.onDestroy(new Object[]{act});
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // After onDestroy, login fails at once and no new dialog is shown, as the check below on
        // the latest dialog proves.
        ps.onLogin(new Object[]{act});
        assertEquals("fail", heard.get(heard.size() - 1));
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        // Calling onInit again makes login work once more.
        ps.onInit(new Object[]{act, game});
        assertEquals("ok", login("ann", AlertDialog.BUTTON_POSITIVE).substring(0, 2));
    }

    @Test
    public void loginLogoutAndSwitch() {
        SharedPreferences sp = act.getSharedPreferences("SNAIL_JYYD_ISLOGIN", 0);
        String first = login("alice", AlertDialog.BUTTON_POSITIVE);
        // The success token is "#cjg_gmid...", a comma, then a numeric id.
        assertTrue(first.matches("ok #cjg_gmid.+,\\d+"));
        // The first login of an account sets isfirst to true in the "SNAIL_JYYD_ISLOGIN"
        // preferences.
        assertTrue(sp.getBoolean("isfirst", false));
        String again = login("alice", AlertDialog.BUTTON_POSITIVE);
        // Logging in again as the same account gives a new token but the same id, and isfirst
        // becomes false.
        assertNotEquals(first, again);
        assertEquals(first.split(",")[1], again.split(",")[1]);
        assertFalse(sp.getBoolean("isfirst", true));
        // A different account gets a different id and sets isfirst back to true.
        assertNotEquals(again.split(",")[1], login("bob", AlertDialog.BUTTON_POSITIVE).split(",")[1]);
        assertTrue(sp.getBoolean("isfirst", false));
        assertEquals("cancel", login("bob", AlertDialog.BUTTON_NEGATIVE));
        // An account of only spaces counts as empty and fails.
        assertEquals("fail", login("  ", AlertDialog.BUTTON_POSITIVE));

        ps.onLogout(new Object[]{act});
        assertEquals("logout", heard.get(heard.size() - 1));

        login("bob", AlertDialog.BUTTON_POSITIVE);
        heard.clear();
        // Switching reports logout at once, then opens a new login dialog.
        ps.onSwitchAccount(new Object[]{act});
        assertEquals("[logout]", heard.toString());
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("alice");
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(heard.get(1).startsWith("ok #cjg_gmid"));
        // Logging back in as alice restores alice's earlier id.
        assertEquals(again.split(",")[1], heard.get(1).split(",")[1]);
        assertTrue(ps.onChannelhasSwitchAccount(new Object[]{act}));
    }

    @Test
    public void orderAndPay() throws Exception {
        ps.onCreateOrderNo(new Object[]{act, "7", "acc9", "1"});
        // The order number is "630-54-" followed by the second and third array entries joined by
        // dashes.
        assertTrue(heard.get(0).startsWith("order 630-54-7-acc9-"));
        ps.onPay(new Object[]{act, "s1", "gem", "1", "6.0", "Gems", "r1", "3", ""});
        // A non-zero price fails through the listener and shows no toast.
        assertEquals("payfail", heard.get(1));
        assertNull(ShadowToast.getLatestToast());
        ps.onPay(new Object[]{act, "s2", "gem", "1", "0", "Gems", "r1", "3", ""});
        // A zero price shows a toast and calls no listener, so heard still holds two entries.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(2, heard.size());

        Field f = CPlatformSupport.class.getDeclaredField("smOnPayProcessListn");
        f.setAccessible(true);
        // The field is static, so get is passed null.
        OnPayProcessListener pay = (OnPayProcessListener) f.get(null);
        pay.finishPayProcess(0);
        pay.finishPayProcess(-2002);
        pay.finishPayProcess(-1);
        // Code 0 reports paid and -2002 reports paycancel; -1 adds nothing, leaving exactly two
        // new entries.
        assertEquals("[paid, paycancel]", heard.subList(2, heard.size()).toString());
    }

    @Test
    public void roleReports() {
        ps.onRoleRank(new Object[]{act, "2", "1", "S"});
        // Before any login the rank report fails.
        assertEquals("snailRank failed", lastLog());
        login("cara", AlertDialog.BUTTON_POSITIVE);
        ps.onCreateRole(new Object[]{act, "Hero", "r1", "S", "1"});
        // After a login, creating a role and levelling up both log success.
        assertEquals("snailLevelUpload succ", lastLog());
        ps.onRoleLevelUp(new Object[]{act, "5", "S", "1"});
        assertEquals("snailLevelUpload succ", lastLog());
        ps.onSubmitLoginInfo(new Object[]{act, "1", "r1", "", "5", "1", "S", "p", "1"});
        ps.onRoleLevelUp(new Object[]{act, "6", "S", "1"});
        // After onSubmitLoginInfo with these arguments, the next level-up report fails.
        assertEquals("snailLevelUpload failed", lastLog());
        ps.onRoleSubmitTask(new Object[]{act, "3", "Kill", "", "S"});
        assertEquals("snailSubmitTask succ", lastLog());
        ps.onRoleCost(new Object[]{act, "-1", "", "S"});
        // A cost of "-1" is logged as failed.
        assertEquals("snailCost failed", lastLog());
        ps.onRoleRank(new Object[]{act, "2", "1", "S"});
        // The same rank report that failed before login now succeeds.
        assertEquals("snailRank succ", lastLog());
        ps.onFriendNum(new Object[]{act, "4", "12", "S"});
        assertEquals("snailFriendNum succ", lastLog());
        ps.onFriendNum(new Object[]{act, "4", "s12", "S"});
        // A non-numeric friend count puts the raw value into the logged message.
        assertTrue(lastLog().contains("s12"));
    }

    @Test
    public void exitGame() {
        ps.onExitGame(new Object[]{act});
        click(AlertDialog.BUTTON_NEGATIVE);
        // The negative button dismisses the exit prompt and leaves the Activity running; the
        // positive button finishes it.
        assertFalse(act.isFinishing());
        ps.onExitGame(new Object[]{act});
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(act.isFinishing());
    }

    @Test(expected = ClassCastException.class)
    public void showAnti() {
        String s = login("dan", AlertDialog.BUTTON_POSITIVE);
        ps.onShowAnti(new Object[]{act, s.substring(s.indexOf(',') + 1)});
        ps.onShowAnti(new Object[]{act, 100001});
    }
}
