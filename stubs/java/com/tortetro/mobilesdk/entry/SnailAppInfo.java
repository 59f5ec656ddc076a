// Stand-in for the platform SDK's app settings passed to snailInit.
package com.tortetro.mobilesdk.entry;

public class SnailAppInfo {
    private int appId;
    private String appKey;

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
