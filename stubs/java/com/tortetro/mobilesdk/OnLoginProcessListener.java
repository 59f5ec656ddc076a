// Stand-in for the platform SDK's OnLoginProcessListener callback type.
package com.tortetro.mobilesdk;

public interface OnLoginProcessListener {
    void finishLoginProcess(int code);
}
