/*
 * Robolectric tests of the key-mapping float window that MyWindowManager creates and removes.
 * Mappings live in the static CustomKeyMapView.keymap, one list of key codes per source key, and
 * are saved to the "keymapdatas.txt" app file. Tests find views by exact TextView text with a
 * recursive tree walk and click them. Row labels read "<index in row>:<key name>", and each "+" is
 * tagged with its row's key code.
 */
package com.xj.gamesir.sdk.floatwindow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xj.gamesir.sdk.InputInterceptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomKeyMapViewTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private CustomKeyMapView win;

    @Before
    public void setUp() {
        // The map is static and the saved file persists, so both are cleared to make each test
        // start from the defaults.
        CustomKeyMapView.keymap.clear();
        ctx.deleteFile("keymapdatas.txt");
        win = open();
    }

    @After
    public void tearDown() {
        MyWindowManager.removeKeyMapWindow(ctx);
    }

    private CustomKeyMapView open() {
        CustomKeyMapView v = MyWindowManager.createKeyMapWindow(ctx);
        // Idling lets the window attach before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(v.isAttachedToWindow());
        return v;
    }

    /**
     * Depth-first walk that includes v itself and collects matches in tree order, so get(0) is the
     * first match in layout order.
     */
    private static void all(View v, String text, List<View> out) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                all(((ViewGroup) v).getChildAt(i), text, out);
    }

    private List<View> all(String text) {
        List<View> out = new ArrayList<>();
        all(win, text, out);
        return out;
    }

    private void click(String text) {
        // Throws IndexOutOfBoundsException if no view has that text.
        all(text).get(0).performClick();
    }

    /** "+" on the row of keyCode, then the key at index pick of the select panel. */
    private void map(int keyCode, String pick) {
        // Every "+" must carry a tag, or equals on null throws; the Integer tag is compared to the
        // boxed keyCode.
        for (View v : all("+"))
            if (v.getTag().equals(keyCode))
                v.performClick();
        click(pick);
    }

    private void assertClosed() {
        // Removal completes on the main looper, so it is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(win.isAttachedToWindow());
    }

    @Test
    public void opensWithDefaultsAndAddsAndRemovesMappings() {
        // The default layout has 24 rows, and key 64 maps only to itself.
        assertEquals(24, all("+").size());
        assertEquals(1, all("0:RSTICK_RIGHT").size());
        assertEquals(Arrays.asList(64), CustomKeyMapView.getKeyMaps(64));
        assertNull(CustomKeyMapView.getKeyMaps(999));

        // The first "+" is row 64 ("A"); clicking it opens the select panel with its title.
        all("+").get(0).performClick();
        assertEquals(1, all("为 A 增加映射按键").size());
        click("5:DPAD_DOWN");
        assertEquals(0, all("为 A 增加映射按键").size());
        assertEquals(Arrays.asList(64, 2), CustomKeyMapView.getKeyMaps(64));
        // Picking closes the panel and appends code 2, shown as index 1 in the row.
        assertEquals(1, all("1:DPAD_DOWN").size());

        click("0:A");
        assertEquals(Arrays.asList(2), CustomKeyMapView.getKeyMaps(64));
        assertEquals(0, all("0:A").size());
        // Removing "A" shifts DPAD_DOWN to index 0, so that label now appears in two rows.
        assertEquals(2, all("0:DPAD_DOWN").size());
    }

    @Test
    public void saveWritesTheMapAndCancelDoesNot() {
        map(16, "17:LSTICK_DOWN");
        click("0:START");
        // Snapshot of the map before saving, compared later with what is read back from the file.
        String saved = CustomKeyMapView.keymap.toString();
        click("保存");
        assertClosed();
        CustomKeyMapView.keymap.clear();
        // With the map cleared, getKeyMaps(ctx) reloads it from the file and matches the snapshot.
        assertEquals(saved, CustomKeyMapView.getKeyMaps(ctx).toString());
        // LSTICK_DOWN is code 2097152.
        assertEquals(Arrays.asList(16, 2097152), CustomKeyMapView.getKeyMaps(16));

        win = open();
        map(32, "1:B");
        // Cancel closes the window without writing, so the file still holds the first save.
        click("取消");
        assertClosed();
        CustomKeyMapView.keymap.clear();
        assertEquals(saved, CustomKeyMapView.getKeyMaps(ctx).toString());
    }

    @Test
    public void resetRestoresTheDefaults() {
        map(1, "3:Y");
        click("0:DPAD_UP");
        assertEquals(2, all("0:Y").size());
        click("重置");
        // Reset drops the added mapping and restores row 1, and the removed DPAD_UP default, to
        // their defaults.
        assertEquals(Arrays.asList(1), CustomKeyMapView.getKeyMaps(1));
        assertEquals(24, all("+").size());
        assertEquals(1, all("0:Y").size());
    }

    @Test
    public void enableButtonFlipsThePreferenceAndLabel() {
        click("开启");
        // Enabling stores the switch and sets the InputInterceptor flag, and the button label
        // changes to the disable text.
        assertTrue(CustomKeyMapView.getCustMapEnabled(ctx));
        assertTrue(InputInterceptor.enableKeyCustMap);
        assertEquals(0, all("开启").size());
        click("禁用");
        assertFalse(CustomKeyMapView.getCustMapEnabled(ctx));
        assertEquals(1, all("开启").size());

        // A new process starts with the flag false; the window reads the stored switch.
        click("开启");
        MyWindowManager.removeKeyMapWindow(ctx);
        InputInterceptor.enableKeyCustMap = false;
        win = open();
        assertTrue(InputInterceptor.enableKeyCustMap);
        assertEquals(1, all("禁用").size());
    }
}
