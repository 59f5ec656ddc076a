// Stand-in for the platform SDK's OnInitCompleteListener callback type.
package com.tortetro.mobilesdk;

public interface OnInitCompleteListener {
    void onComplete(int code);
}
