/*
 * Stand-in for the sign-in service's client SDK (com.snaillogin): only the reply callback the
 * login code implements.
 */
package com.snaillogin;

public final class SnailSDK {

    private SnailSDK() {
    }

    /** Every reply of the service: success flag, the reply JSON, extra values, a user message. */
    public interface Callback {
        void onCallback(boolean isSuccess, String result, String[] objects, String toastMessage);
    }
}
