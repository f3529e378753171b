/*
 * Robolectric tests for the splash screen. They check that it counts launches, stores the version
 * name, and starts the dashboard and finishes itself exactly 2000 ms after launch. They also check
 * that pressing back before then stops the dashboard from starting at all.
 */
package com.galnonia.justriddles.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galnonia.justriddles.AppTestBase;
import com.galnonia.justriddles.utils.PrefsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SplashScreenActivityTest extends AppTestBase {

    @Test
    public void launchCountsStoresVersionAndOpensDashboardAfterDelay() {
        // A first launch that is thrown away, so the second launch makes the stored count 2.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();

        PrefsManager prefs = PrefsManager.getInstance(context);
        assertEquals(2, prefs.getInt("KEY_APP_LAUNCH_COUNT", 0));
        assertEquals("1.2", prefs.getString("VERSION_NAME", null));

        // At 1900 ms nothing has started. The further 100 ms reaches 2000 ms, when the dashboard
        // starts and the splash finishes.
        idleFor(1900);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertFalse(splash.get().isFinishing());

        idleFor(100);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void backBeforeDelayOpensNoDashboard() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        idleFor(1000);
        // Back at 1000 ms followed by destroy; idling 2000 ms more, past the original 2000 ms
        // mark, must still start nothing.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        idleFor(2000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
