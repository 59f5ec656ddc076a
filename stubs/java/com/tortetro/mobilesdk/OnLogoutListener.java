// Stand-in for the platform SDK's OnLogoutListener callback type.
package com.tortetro.mobilesdk;

public interface OnLogoutListener {
    void result();
}
