/*
 * Receives the answer to the quick login started by OneKeyLoginRequest.startOneKeyLogin. On
 * success it hands the raw result to the request's shared result handling. On failure it records
 * the failure, shows the server's message and ends the listener with -11, the same code
 * doOneKeyLogin uses.
 */
package com.tortetro.sdkcore.login.uplink;

import android.app.Activity;

import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.util.SdkUtil;
import com.snaillogin.SnailSDK;

final class OneKeyLoginCallback implements SnailSDK.Callback {

    private OneKeyLoginRequest request;
    private Activity activity;
    private LoginCallbackListener listener;

    OneKeyLoginCallback(OneKeyLoginRequest request, Activity activity, LoginCallbackListener listener) {
        this.request = request;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void onCallback(boolean isSuccess, String result, String[] objects,
                                 final String toastMessage) {
        if (isSuccess) {
            request.finishOneKeyLogin(activity, result, listener);
        } else {
            OneKeyLoginRequest.collectLoginFailure(request.context, "false", result, toastMessage);
            SdkUtil.showToast(toastMessage);
            if (listener != null) {
                listener.end(0, -11);
            }
        }
    }
}
