/*
 * Starts the app's launcher activity under Robolectric, lets its delay pass, builds whatever
 * activity it started next, and prints the visible, non-empty texts of that second screen. The
 * launcher intent is resolved through the package manager into a concrete class. The splash's next
 * started intent becomes the second activity. print walks that screen's view tree depth first.
 */
package com.galnonia.justriddles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: launches the app as the launcher does (its MAIN/LAUNCHER
 * activity), lets the splash delay pass and prints the screen that opens. Not part of the tests.
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        // Limiting the query to the app's own package keeps other launchers out, so get(0) is the
        // app's entry; an empty result would throw.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ActivityInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo;
        // The explicit component lets the built activity receive the same intent the launcher
        // would send.
        launcher.setClassName(info.packageName, info.name);
        Activity splash = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launcher)
                .setup().get();

        // Moves the main looper's clock 2000 ms so the splash's delayed start runs; if nothing was
        // started yet, next is null and getComponent throws.
        idleFor(2000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // A further 1000 ms lets work posted by the new screen run before it is printed.
        idleFor(1000);

        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden or gone view returns before the recursion, so its whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
