// Stand-in for the platform SDK's anti-addiction check callback.
package com.tortetro.mobilesdk.open;

public interface OnAntiAddictionListener {
    void onSuccess();

    void onFailure(int code, String msg);
}
