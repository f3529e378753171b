/*
 * Base for the Robolectric tests: before each test it stores the application context in context
 * and resets static app state. Its helpers drive the paused main looper and search view trees.
 * waitFor polls a condition while advancing the looper clock, idleFor advances the clock by a
 * fixed time, and findByText gathers visible TextViews whose whole text matches.
 */
package com.galnonia.justriddles;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.galnonia.justriddles.activities.DashboardActivity;
import com.galnonia.justriddles.utils.AdManager;
import com.galnonia.justriddles.utils.PrefsManager;
import com.galnonia.justriddles.utils.SoundPlayer;
import com.google.android.gms.ads.MobileAds;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs each test on a fresh app: the app's static singletons, ad flags and the stand-ins' test
 * switches are cleared, since Robolectric keeps class statics from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Context context;

    @Before
    public void resetAppState() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Written through setStatic, which reaches fields by reflection rather than by a direct
        // assignment like the ad flags below.
        setStatic(PrefsManager.class, "instance", null);
        AdManager.releaseAds();
        AdManager.exitAdEnabled = false;
        AdManager.exitAdLoaded = false;
        AdManager.bannerEnabled = false;
        AdManager.userClicks = 0;
        // failedAttempts is an int, so it is reset with 0; passing null here would fail for a
        // primitive field.
        setStatic(AdManager.class, "failedAttempts", 0);
        DashboardActivity.trendingApps = null;
        SoundPlayer.release();
        MobileAds.setLoadsFail(false);
        BillingClient.setTestPurchase(null);
    }

    /**
     * Writes a static field by name, even a non-public one, via setAccessible; a wrong name throws
     * NoSuchFieldException.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper (and waits for background work) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A 10 s wall-clock deadline; fail throws AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each pass moves the looper's clock 50 ms, running tasks due in that span, then
            // sleeps 10 ms of real time so background threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it; polling goes on.
                Thread.currentThread().interrupt();
            }
        }
        // One final idle runs anything the last pass posted that is already due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Runs every main-looper task due within millis; 0 runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The shown views under root whose text equals text. */
    protected static List<TextView> findByText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        // An invisible or gone view is pruned with all its children, as a user would not see them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Compares the whole text exactly, so partial or differently cased text is not found.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text, found);
            }
        }
    }
}
