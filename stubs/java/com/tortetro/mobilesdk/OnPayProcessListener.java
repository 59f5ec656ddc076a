// Stand-in for the platform SDK's OnPayProcessListener callback type.
package com.tortetro.mobilesdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
