package com.tortetro.joinutil;

/**
 * Implemented by the game and handed to CPlatformSupport.onInit as obj[1]; the platform bridge
 * reports login, logout, order and pay results through it.
 */
public interface SnailAnySDKListener {

    void onLoginSuccess(String uin, String sessionId, String loginString);

    void onLoginCancel(String msg);

    void onLoginFail(String msg);

    void onLogoutSuccess(String msg);

    void onPaymentCreateOrderNo(String order, String ext);

    void onPaySuccess(String msg);

    void onPayFail(String msg);

    void onPayCancel(String msg);
}
