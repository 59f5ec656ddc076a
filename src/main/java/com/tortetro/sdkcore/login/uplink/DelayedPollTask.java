/*
 * Runnable that the request's main-looper handler runs 1500 ms after a successful SMS send, making
 * the first poll of the login state with the current poll count.
 */
package com.tortetro.sdkcore.login.uplink;

import android.app.Activity;

import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;

final class DelayedPollTask implements Runnable {

    private OneKeyLoginRequest request;
    private Activity activity;
    private LoginCallbackListener listener;

    DelayedPollTask(OneKeyLoginRequest request, Activity activity, LoginCallbackListener listener) {
        this.request = request;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void run() {
        request.pollLoginState(activity, listener);
    }
}
