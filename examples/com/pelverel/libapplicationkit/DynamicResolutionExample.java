/*
 * Sets up an Activity, hands it to the DynamicResolution singleton and registers a 0.75 rule for
 * the running device's model before computing sizes. It prints the device size, render size and
 * scale, then the sizes again after a landscape configuration change.
 */
package com.pelverel.libapplicationkit;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the game's part: sizes the render target from the screen, with a rule for this device.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicResolutionExample {

    private static String show(DynamicResolution.Size size) {
        return size._width + "x" + size._height;
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DynamicResolution dr = DynamicResolution.getInstance();
        dr.initialize(activity);
        // The rule is added before computeSize, and both use Build.MODEL, so the 0.75 rule is in
        // place when the size is computed.
        dr.addRuleDevice(Build.MODEL, 0.75f);
        dr.computeSize(Build.MODEL);
        System.out.println("device " + Build.MODEL + ": " + show(dr.getDeviceSize())
                + ", render " + show(dr.getRenderSize()) + ", scale " + dr.getScale());

        // A copy of the activity's configuration, so only the orientation differs.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        dr.onConfigurationChanged(config);
        System.out.println("landscape: device " + show(dr.getDeviceSize())
                + ", render " + show(dr.getRenderSize()));
    }
}
