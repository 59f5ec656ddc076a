package com.tortetro.sdkcore.login;

/**
 * State of the current login, shared by the login flows: what the one-key init stored, the
 * mobile the poll confirmed, and the account and session of the last successful login.
 */
public final class LoginState {

    private static LoginState instance;

    private String mobile;
    private boolean mobileConfirmed;
    private int receiveState;
    private int sendState;
    private String targetNumber;
    private String aid;
    private String sessionId;

    private LoginState() {
    }

    public static synchronized LoginState getInstance() {
        if (instance == null) {
            instance = new LoginState();
        }
        return instance;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMobileConfirmed(boolean mobileConfirmed) {
        this.mobileConfirmed = mobileConfirmed;
    }

    public void setReceiveState(int receiveState) {
        this.receiveState = receiveState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public void setTargetNumber(String targetNumber) {
        this.targetNumber = targetNumber;
    }

    /**
     * What the registration SMS is sent with: the target number stored by the one-key init.
     */
    public String getSendParam() {
        return targetNumber;
    }

    /**
     * 1 when the service allows quick registration: the receive state stored by the one-key init.
     */
    public int getQuickRegisterFlag() {
        return receiveState;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAid() {
        return aid;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
