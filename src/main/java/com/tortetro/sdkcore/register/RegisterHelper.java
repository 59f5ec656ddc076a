/*
 * Registers an account for a confirmed mobile with the sign-in service and ends the caller's
 * listener with the outcome. A success goes through BaseLoginRequest's shared login-result
 * handling, so the account, session and one-key config are kept exactly as for a one-key login.
 */
package com.tortetro.sdkcore.register;

import android.app.Activity;

import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.aas.logic.SnailLog;
import com.tortetro.sdkcore.login.BaseLoginRequest;
import com.tortetro.sdkcore.util.SdkUtil;
import com.snaillogin.SnailLoginManager;
import com.snaillogin.SnailSDK;

/**
 * Quick registration of the mobile the one-key poll confirmed.
 */
public final class RegisterHelper extends BaseLoginRequest {

    public RegisterHelper() {
        // The base class's log lines carry this tag.
        TAG = "RegisterHelper";
    }

    /**
     * Registers an account for the confirmed mobile with the sign-in service, then finishes like a
     * one-key login. A refusal ends with -12.
     */
    public void quickRegister(final Activity activity, final String mobile, final boolean welcome,
                              final LoginCallbackListener listener) {
        // The context field was taken from SdkUtil when this object was built, so
        // SdkUtil.setContext must already have run.
        SnailLoginManager.oneKeyRegister(activity, mobile, new SnailSDK.Callback() {
            @Override
            public void onCallback(boolean isSuccess, String result, String[] objects,
                                   String toastMessage) {
                if (isSuccess) {
                    // oneKey true stores the reply's quickType as the one-key config, the empty
                    // account makes the welcome show the aid, and an unparsable reply ends with -7
                    // instead of 0.
                    handleLoginResult(activity, result, true, welcome, "", "", false, listener);
                } else {
                    // The failure log adds the time since loginStartTime when a login start was
                    // recorded; the listener, if any, gets -12 after the toast.
                    SnailLog.collectOnLoginFaild(context, "isSuccess = false", "result = " + result,
                            "toastMessage = " + toastMessage);
                    SdkUtil.showToast(toastMessage);
                    if (listener != null) {
                        listener.end(0, -12);
                    }
                }
            }
        });
    }
}
