/*
 * Handles OK in the SMS confirmation dialog shown by OneKeyLoginRequest.showOneKeyDialog by
 * sending the registration SMS for the stored request and activity. A successful send then starts
 * the delayed polling, and a failed one ends with -4.
 */
package com.tortetro.sdkcore.login.uplink;

import android.app.Activity;
import android.content.DialogInterface;

import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;

final class SendSmsPositiveListener implements DialogInterface.OnClickListener {

    private OneKeyLoginRequest request;
    private Activity activity;
    private LoginCallbackListener listener;

    SendSmsPositiveListener(OneKeyLoginRequest request, Activity activity, LoginCallbackListener listener) {
        this.request = request;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        request.sendRegistrationSms(activity, listener);
    }
}
