package com.tortetro.sdkcore.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Helpers of the SDK. Holds the application context, which the login's caller sets once with
 * setContext before any login request is made.
 */
public final class SdkUtil {

    private static Context appContext;

    private SdkUtil() {
    }

    public static void setContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Shows the message as a short Toast on the main thread.
     */
    public static void showToast(final String message) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * The id of the app's resource of that name and type, 0 when there is none.
     */
    public static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The code as the short suffix the toasts carry.
     */
    public static String formatCode(int code) {
        return "(" + code + ")";
    }
}
