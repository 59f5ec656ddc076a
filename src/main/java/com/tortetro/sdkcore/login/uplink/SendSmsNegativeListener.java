/*
 * Handles No in the SMS confirmation dialog by ending the listener with -2, without sending
 * anything; with a null listener the click does nothing.
 */
package com.tortetro.sdkcore.login.uplink;

import android.content.DialogInterface;

import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;

final class SendSmsNegativeListener implements DialogInterface.OnClickListener {

    private OneKeyLoginRequest request;
    private LoginCallbackListener listener;

    SendSmsNegativeListener(OneKeyLoginRequest request, LoginCallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.end(0, -2);
        }
    }
}
