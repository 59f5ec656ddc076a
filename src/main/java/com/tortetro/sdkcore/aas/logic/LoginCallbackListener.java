package com.tortetro.sdkcore.aas.logic;

/**
 * Handed in by the login's caller. Every login flow ends by calling end once: code 0 is a
 * success, a negative code names the failure.
 */
public interface LoginCallbackListener {

    void end(int type, int code);
}
