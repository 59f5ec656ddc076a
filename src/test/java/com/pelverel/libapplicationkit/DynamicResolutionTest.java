/*
 * Robolectric tests of DynamicResolution, which holds a device size and a render size derived from
 * it by a scale. The device size starts from the display metrics and can be replaced once by the
 * first view size. Named rules map a device name to a scale. computeSize applies a rule by name,
 * or a scale directly, to the device size. Orientation changes swap width and height of both
 * sizes.
 */
package com.pelverel.libapplicationkit;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DynamicResolutionTest {

    private static void assertSize(int w, int h, DynamicResolution.Size size) {
        // Compared as one "WxH" string so a failure shows both dimensions at once.
        assertEquals(w + "x" + h, size._width + "x" + size._height);
    }

    @Test
    public void rulesComputeTheRenderSizeFromTheFirstViewSize() {
        DynamicResolution dr = DynamicResolution.getInstance();
        dr.initialize(RuntimeEnvironment.getApplication());
        DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // Right after initialize, the device size equals the display metrics.
        assertSize(dm.widthPixels, dm.heightPixels, dr.getDeviceSize());

        dr.initViewSize(1080, 1920);
        // Only the first view size is taken: 1080x1920 stays and 720x1280 is ignored.
        dr.initViewSize(720, 1280);
        assertSize(1080, 1920, dr.getDeviceSize());

        dr.addRuleDevice("phone", 0.75f);
        dr.computeSize("phone");
        // Rule "phone" at 0.75: 1080 * 0.75 = 810 and 1920 * 0.75 = 1440.
        assertSize(810, 1440, dr.getRenderSize());
        assertEquals(0.75f, dr.getScale(), 0f);

        dr.computeSize("other");
        // A name with no rule leaves the previous render size as it was.
        assertSize(810, 1440, dr.getRenderSize());

        // Adding the same name again replaces its scale: 0.5 gives 540x960.
        dr.addRuleDevice("phone", 0.5f);
        dr.computeSize("phone");
        assertSize(540, 960, dr.getRenderSize());

        // The float overload applies the scale directly, with no rule lookup.
        dr.computeSize(1.0f);
        assertSize(1080, 1920, dr.getRenderSize());
        assertEquals(1.0f, dr.getScale(), 0f);
    }

    @Test
    public void rotationSwapsBothSizesOnce() {
        DynamicResolution dr = DynamicResolution.getInstance();
        dr.initialize(RuntimeEnvironment.getApplication());
        DynamicResolution.Size device = dr.getDeviceSize();
        // getDeviceSize hands back the live Size, so writing its fields changes what the later
        // swaps start from.
        device._width = 600;
        device._height = 1000;
        // Render size is now 300x500.
        dr.computeSize(0.5f);
        Configuration config = new Configuration();

        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        dr.onConfigurationChanged(config);
        // The same landscape config delivered twice swaps only once, so the swap happens only when
        // the orientation actually changes.
        dr.onConfigurationChanged(config);
        assertSize(1000, 600, dr.getDeviceSize());
        assertSize(500, 300, dr.getRenderSize());

        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        // Back to portrait swaps both sizes again, restoring 600x1000 and 300x500.
        dr.onConfigurationChanged(config);
        assertSize(600, 1000, dr.getDeviceSize());
        assertSize(300, 500, dr.getRenderSize());
    }
}
