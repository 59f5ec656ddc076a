/*
 * Keeps at most one key map window. createKeyMapWindow builds the view, sizes it from
 * CustomKeyMapView's static dimensions and adds it as a floating window, or returns the view
 * already open. removeKeyMapWindow removes it and clears the reference, so the next create builds
 * a new view.
 */
package com.xj.gamesir.sdk.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.xj.gamesir.sdk.InputInterceptor;

public class MyWindowManager {
    private static CustomKeyMapView keyMapView;

    /**
     * Opens the key map editor as a floating window over the game, or returns the one already
     * open.
     */
    @SuppressWarnings("deprecation")
    public static CustomKeyMapView createKeyMapWindow(Context context) {
        if (keyMapView == null) {
            // Read from the stored preference before the view is built, so the flag matches it
            // when the window opens.
            InputInterceptor.enableKeyCustMap = CustomKeyMapView.getCustMapEnabled(context);
            keyMapView = new CustomKeyMapView(context);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // From Android O on, windows drawn over other apps must use TYPE_APPLICATION_OVERLAY;
            // older releases take TYPE_PHONE.
            params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            params.format = PixelFormat.RGBA_8888;
            // Touches outside the window pass through to the game behind it.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.gravity = Gravity.CENTER;
            params.width = CustomKeyMapView.viewWidth;
            params.height = CustomKeyMapView.viewHeight;
            // Add and remove both use the application context's WindowManager, so the view is
            // removed from the same manager it was added to.
            getWindowManager(context).addView(keyMapView, params);
        }
        return keyMapView;
    }

    public static void removeKeyMapWindow(Context context) {
        if (keyMapView != null) {
            getWindowManager(context).removeView(keyMapView);
            keyMapView = null;
        }
    }

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
