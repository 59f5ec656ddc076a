// Stand-in for the platform SDK's SnailCommplatform: sign-in through a plain account dialog, an
// exit prompt, role reports, anti-addiction and pay. All state is kept in memory; pay never
// succeeds (every valid purchase is reported as failed).
package com.tortetro.mobilesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.tortetro.mobilesdk.entry.SnailAppInfo;
import com.tortetro.mobilesdk.entry.SnailBuyInfo;
import com.tortetro.mobilesdk.open.OnAntiAddictionListener;
import com.tortetro.mobilesdk.open.OnCloseListener;

import java.util.HashMap;
import java.util.Map;

public class SnailCommplatform {

    private static final int SUCCESS = 0;
    private static final int ERROR_UNKNOWN = -1;
    private static final int ERROR_CANCEL = -2;
    private static final int ERROR_NOT_INIT = -3;
    private static final int ERROR_PARAM = -4;
    private static final int ERROR_NOT_LOGIN = -5;
    private static final int ERROR_LOGIN_FAIL = -6;
    private static final int ERROR_PAY_FAILURE = -2005;

    private static SnailCommplatform instance;

    private SnailAppInfo appInfo;
    private boolean initialized;
    private boolean autoRealName = true;
    private int screenOrientation = -1;
    private boolean floatView;
    private boolean paused;
    private OnLogoutListener logoutListener;

    private final Map<String, String> uinByAccount = new HashMap<String, String>();
    private int sessionCount = 0;
    private String loginUin;
    private String sessionId;
    private String serverId;
    private String serverName;

    public static SnailCommplatform getInstance() {
        if (instance == null) {
            instance = new SnailCommplatform();
        }
        return instance;
    }

    public void snailInit(Activity activity, SnailAppInfo info, OnInitCompleteListener listener) {
        appInfo = info;
        initialized = info.getAppId() > 0 && info.getAppKey() != null && !info.getAppKey().isEmpty();
        listener.onComplete(initialized ? SUCCESS : ERROR_PARAM);
    }

    public void setAutoRealName(boolean auto) {
        autoRealName = auto;
    }

    public void snailSetScreenOrientation(int orientation) {
        screenOrientation = orientation;
    }

    public void snailSetLogoutListener(OnLogoutListener listener) {
        logoutListener = listener;
    }

    /** Asks for the account in a dialog: OK with an account signs it in, empty fails, Cancel cancels. */
    public void snailLogin(Activity activity, final OnLoginProcessListener listener) {
        if (!initialized) {
            listener.finishLoginProcess(ERROR_NOT_INIT);
            return;
        }
        final EditText account = new EditText(activity);
        account.setHint("account");
        new AlertDialog.Builder(activity)
                .setTitle("Sign in")
                .setView(account)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = account.getText().toString().trim();
                        if (name.isEmpty()) {
                            listener.finishLoginProcess(ERROR_LOGIN_FAIL);
                            return;
                        }
                        String uin = uinByAccount.get(name);
                        if (uin == null) {
                            uin = String.valueOf(100001 + uinByAccount.size());
                            uinByAccount.put(name, uin);
                        }
                        sessionCount++;
                        loginUin = uin;
                        sessionId = uin + "-" + sessionCount;
                        listener.finishLoginProcess(SUCCESS);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.finishLoginProcess(ERROR_CANCEL);
                    }
                })
                .show();
    }

    public String getLoginUin() {
        return loginUin;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void createFloatView(Activity activity, boolean show) {
        floatView = show && loginUin != null;
    }

    public void destoryFloatView(Activity activity) {
        floatView = false;
    }

    /** Ends the session; the logout listener hears of it only if a player was signed in. */
    public void snailLogout(Activity activity) {
        boolean wasLoggedIn = loginUin != null;
        loginUin = null;
        sessionId = null;
        floatView = false;
        if (wasLoggedIn && logoutListener != null) {
            logoutListener.result();
        }
    }

    /** The exit prompt: Exit calls close(), Cancel calls cancel(). */
    public void onLogout(Activity activity, final OnCloseListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Exit game?")
                .setCancelable(false)
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.close();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.cancel();
                    }
                })
                .show();
    }

    /** Refuses a purchase without product or price by the return value; any other is reported unpaid. */
    public int snailUniPay(SnailBuyInfo info, Activity activity, OnPayProcessListener listener) {
        if (info.getProductId() == null || info.getProductId().isEmpty() || info.getProductPrice() <= 0) {
            return ERROR_PARAM;
        }
        listener.finishPayProcess(ERROR_PAY_FAILURE);
        return SUCCESS;
    }

    public void snailSetGameServerInfo(String id, String name) {
        serverId = id;
        serverName = name;
    }

    public void snailLevelUpload(int level, String roleName, OnCommitCallback callback) {
        callback.result(check(level >= 1 && roleName != null && !roleName.isEmpty()));
    }

    public void snailSubmitTask(int taskId, String taskName, OnCommitCallback callback) {
        callback.result(check(taskId >= 0 && taskName != null && !taskName.isEmpty()));
    }

    public void snailCost(int cost, OnCommitCallback callback) {
        callback.result(check(cost >= 0));
    }

    public void snailRank(int rank, OnCommitCallback callback) {
        callback.result(check(rank >= 0));
    }

    public void snailFriendNum(int friends, OnCommitCallback callback) {
        callback.result(check(friends >= 0));
    }

    private int check(boolean valid) {
        if (loginUin == null) {
            return ERROR_NOT_LOGIN;
        }
        return valid ? SUCCESS : ERROR_PARAM;
    }

    public void showAntiAddiction(Activity activity, String accountId, OnAntiAddictionListener listener) {
        if (loginUin != null && loginUin.equals(accountId)) {
            listener.onSuccess();
        } else {
            listener.onFailure(ERROR_NOT_LOGIN, "account " + accountId + " is not signed in");
        }
    }

    public void snailOnPause() {
        paused = true;
    }

    public void snailOnResume() {
        paused = false;
    }

    /** Tears the platform down: the session ends and snailInit must run again before a login. */
    public void snailOnDestroy() {
        initialized = false;
        floatView = false;
        loginUin = null;
        sessionId = null;
    }
}
