package com.tortetro.sdk;

import android.util.Log;

/**
 * Warning log that can be silenced: a message goes to android.util.Log only while LEVEL is at or
 * below Log.WARN. onInit raises LEVEL to Log.ERROR when the game is not in debug mode.
 */
public class LogTool {

    public static int LEVEL = Log.VERBOSE;

    public static void w(String tag, String msg) {
        if (LEVEL <= Log.WARN) {
            Log.w(tag, msg);
        }
    }
}
