/*
 * Runs after a failed poll request and adds 3 to the shared poll count before polling again. With
 * the limit of 8, at most three failed requests in a row are tried.
 */
package com.tortetro.sdkcore.login.uplink;

final class PollBackoffTask implements Runnable {

    private LoginPollCallback callback;

    PollBackoffTask(LoginPollCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        // 请求失败时轮询计数多加，以更快结束轮询
        callback.request.loginPollCount = (byte) (callback.request.loginPollCount + 3);
        callback.request.pollLoginState(callback.activity, callback.listener);
    }
}
