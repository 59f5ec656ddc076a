/*
 * Thin wrappers that pass debug and warning messages, or a throwable as a warning, straight to
 * android.util.Log.
 */
package com.tortetro.sdkcore.util;

import android.util.Log;

/**
 * The SDK's log calls.
 */
public final class SdkLog {

    private SdkLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, Throwable tr) {
        Log.w(tag, tr);
    }
}
