package com.tortetro.sdkcore.login;

import android.app.Activity;
import android.content.Context;

import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.aas.logic.SnailLog;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedPrefsStore;
import com.tortetro.sdkcore.util.SdkLog;
import com.tortetro.sdkcore.util.SdkUtil;

import org.json.JSONObject;

/**
 * Base of the login requests: the result handling they share.
 */
public abstract class BaseLoginRequest {

    protected String TAG = "BaseLoginRequest";

    /**
     * The application context held by SdkUtil, so the caller must set it before a request is
     * made.
     */
    public Context context = SdkUtil.getContext();

    /**
     * Handles the sign-in service's login reply (aid, sessionId, quickType): keeps the account
     * and session in LoginState, remembers the one-key config when oneKey is set, and ends the
     * listener with 0. A reply that does not parse ends it with -7.
     *
     * @param welcome  show a welcome toast with the account
     * @param account  the account name typed by an account login, shown in the welcome; empty
     *                 for one-key logins, whose account comes from the reply
     * @param password the password typed by an account login; not kept here
     * @param remember whether an account login keeps its password; not used here
     */
    protected final void handleLoginResult(Activity activity, String result, boolean oneKey,
                                           boolean welcome, String account, String password,
                                           boolean remember, LoginCallbackListener listener) {
        try {
            JSONObject jo = new JSONObject(result);
            String aid = jo.getString("aid");
            String sessionId = jo.getString("sessionId");
            String quickType = String.valueOf(jo.getInt("quickType"));
            LoginState loginState = LoginState.getInstance();
            loginState.setAid(aid);
            loginState.setSessionId(sessionId);
            if (oneKey) {
                new SharedPrefsStore().saveOneKeyConfig(quickType);
            }
            SdkLog.d(TAG, "login ok, aid=" + aid);
            if (welcome) {
                SdkUtil.showToast("欢迎，" + (account == null || account.isEmpty() ? aid : account));
            }
        } catch (final Exception e) {
            SnailLog.collectOnCatchError(activity, e);
            SdkUtil.showToast("服务器返回数据异常" + SdkUtil.formatCode(108));
            if (listener != null) {
                listener.end(0, -7);
            }
            return;
        }
        if (listener != null) {
            listener.end(0, 0);
        }
    }
}
