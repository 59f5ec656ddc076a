/*
 * Runs after a reply with no mobile number, adding 1 to the shared poll count and polling again,
 * so empty replies alone allow eight queries.
 */
package com.tortetro.sdkcore.login.uplink;

final class PollRetryTask implements Runnable {

    private LoginPollCallback callback;

    PollRetryTask(LoginPollCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.request.loginPollCount++;
        callback.request.pollLoginState(callback.activity, callback.listener);
    }
}
