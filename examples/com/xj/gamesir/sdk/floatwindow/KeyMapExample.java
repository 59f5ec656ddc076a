/*
 * Opens the key map window over an activity, remaps the A button by clicking through the window's
 * views as a player would, saves, and reads the map back from storage. Views are found by their
 * text with a depth-first search. The main looper is idled after opening and after saving so the
 * window changes take effect before they are checked.
 */
package com.xj.gamesir.sdk.floatwindow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyMapExample {

    /** The first view in the window showing this text, as a player would spot it. */
    private static View find(View v, String text) {
        // Children are searched in order, depth first, so the first match in layout order wins;
        // null when nothing matches, and the clicks here then throw NullPointerException.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void mapAKeyAndSave() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        CustomKeyMapView window = MyWindowManager.createKeyMapWindow(game);
        // Idles so the window is attached before isAttachedToWindow is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("window open: " + window.isAttachedToWindow()
                + ", rows: " + CustomKeyMapView.keymap.size());

        // "+" on the first row (A), then pick L1 in the select panel.
        find(window, "+").performClick();
        find(window, "8:L1").performClick();
        // 64 is the code GameSirButtonCode names A.
        System.out.println("A now sends: " + CustomKeyMapView.getKeyMaps(64));

        find(window, "保存").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("window open after save: " + window.isAttachedToWindow());

        // The static in-memory map is emptied first, so what prints is the saved map read back
        // rather than the rows held here.
        CustomKeyMapView.keymap.clear();
        System.out.println("map read back from keymapdatas.txt: " + CustomKeyMapView.getKeyMaps(game));
    }
}
