// Stand-in for the platform SDK's OnCommitCallback callback type.
package com.tortetro.mobilesdk;

public interface OnCommitCallback {
    void result(int code);
}
