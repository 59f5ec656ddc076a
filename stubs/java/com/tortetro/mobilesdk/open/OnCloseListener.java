// Stand-in for the platform SDK's exit prompt callback (exit or stay).
package com.tortetro.mobilesdk.open;

public interface OnCloseListener {
    void close();

    void cancel();
}
