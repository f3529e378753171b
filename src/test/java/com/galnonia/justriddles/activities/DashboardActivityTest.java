/*
 * Covers the dashboard's buttons and the paths that back can take. On the fourth launch back shows
 * a rating dialog until the app is rated. With a loaded exit banner it shows an exit sheet, and
 * with failed ad loads a trending-apps dialog. Offline, an exit toast needs a second press within
 * three seconds. start builds a fully set-up activity and tap clicks and returns the next started
 * intent. Each test relies on AppTestBase having cleared ad and preference statics first.
 */
package com.galnonia.justriddles.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnonia.justriddles.AppTestBase;
import com.galnonia.justriddles.R;
import com.galnonia.justriddles.fragments.ExitDialogFragment;
import com.galnonia.justriddles.utils.AdManager;
import com.galnonia.justriddles.utils.PrefsManager;
import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class DashboardActivityTest extends AppTestBase {

    private DashboardActivity start() {
        // setup runs create, start and resume, so the dashboard's start-up work has begun before
        // any assertion.
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private static Intent tap(DashboardActivity dashboard, int id) {
        dashboard.findViewById(id).performClick();
        return shadowOf(dashboard).getNextStartedActivity();
    }

    private void assertExitToast() {
        assertEquals(context.getString(R.string.exit_toast_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonsStartTheirScreens() {
        DashboardActivity dashboard = start();
        assertEquals(WhatAmIActivity.class.getName(),
                tap(dashboard, R.id.play_button).getComponent().getClassName());
        Intent all = tap(dashboard, R.id.all_riddles_button);
        assertEquals(DetailActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("Riddles", all.getStringExtra("MAIN_CATEGORY_NAME"));
        assertEquals(SettingsPrefActivity.class.getName(),
                tap(dashboard, R.id.settings_button).getComponent().getClassName());
        Intent rate = tap(dashboard, R.id.rate_button);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + context.getPackageName(), rate.getDataString());
    }

    @Test
    public void backOnFourthLaunchAsksForRatingUntilRated() {
        // Written before start, so the dashboard reads this launch count when it is created.
        PrefsManager.getInstance(context).putInt("KEY_APP_LAUNCH_COUNT", 4);
        DashboardActivity dashboard = start();
        dashboard.onBackPressed();
        // The latest AlertDialog built; null once reset if none is built afterwards.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate " + context.getString(R.string.app_name) + " Game !!!",
                shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button posted before the started intent is read.
        idleFor(0);
        assertEquals("market://details?id=" + context.getPackageName(),
                shadowOf(dashboard).getNextStartedActivity().getDataString());
        assertTrue(PrefsManager.getInstance(context).getBoolean("KEY_APP_RATING", false));
        // Rating opens the store but leaves the dashboard running.
        assertFalse(dashboard.isFinishing());

        // Back from the store: the rated dashboard no longer asks.
        ShadowAlertDialog.reset();
        // reset clears the latest dialog, so the null below proves this press built none.
        dashboard.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Rated: the next launch with the same count no longer asks.
        DashboardActivity next = start();
        ShadowAlertDialog.reset();
        next.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With no dialog, back falls through to the exit toast.
        assertExitToast();
    }

    @Test
    public void backWithExitBannerShowsExitSheetWhoseButtonFinishes() {
        DashboardActivity dashboard = start();
        // The banner loads asynchronously; back is pressed only after the flag is set, so the
        // sheet path is taken.
        waitFor("exit banner", () -> AdManager.exitAdLoaded);
        dashboard.onBackPressed();
        // The sheet is shown through a fragment transaction, which needs the looper to run before
        // the tag lookup finds it.
        idleFor(0);
        ExitDialogFragment sheet = (ExitDialogFragment) dashboard.getSupportFragmentManager()
                .findFragmentByTag("add_exit_dialog_fragment");
        View view = sheet.getView();
        assertTrue(sheet.getDialog().isShowing());
        // The sheet's container holds the very banner object AdManager keeps, as its first child.
        assertEquals(AdManager.exitBannerAd,
                ((ViewGroup) view.findViewById(R.id.bottom_sheet_fb_container)).getChildAt(0));
        assertFalse(dashboard.isFinishing());
        view.findViewById(R.id.bottom_sheet_exit_button).performClick();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void backWithoutExitBannerListsTrendingAppsOnce() {
        // Ad loads fail, so no exit banner is ready and back takes the trending-apps path.
        MobileAds.setLoadsFail(true);
        // AsyncTask work runs on the calling thread, so the trending-app list is filled as soon as
        // its task is started.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DashboardActivity dashboard = start();
        // Moves the clock 10100 ms, just past ten seconds, so work the dashboard schedules in that
        // span has run before back.
        idleFor(10100);
        dashboard.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        for (String name : new String[] {"Word Puzzle", "Number Quiz", "Daily Trivia"}) {
            // One match per name shows each app is listed exactly once.
            assertEquals(name, 1, findByText(root, name).size());
        }
        // The row's placeholder icon gives way to the app's icon from the assets.
        ImageView icon = root.findViewById(R.id.iconName);
        // The row text is there before its icon; getCreatedFromResId tells the placeholder from
        // the loaded drawable.
        waitFor("app icon", () -> icon.getDrawable() != null
                && shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.ic_app_placeholder);
        // A tap on an app's row opens that app's store page.
        ((View) findByText(root, "Number Quiz").get(0).getParent().getParent()).performClick();
        // The data names the store page of the tapped app's package.
        assertEquals("market://details?id=com.example.numberquiz",
                shadowOf(dashboard).getNextStartedActivity().getDataString());
        // The same tap also dismisses the dialog.
        assertFalse(dialog.isShowing());

        dashboard.onBackPressed();
        // A second back builds no new dialog and shows the exit toast instead.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertExitToast();
        // The toast alone does not finish the activity.
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void offlineBackFinishesOnlyOnSecondPressWithinThreeSeconds() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        DashboardActivity dashboard = start();
        // The banner still loads offline, yet back below takes the toast path instead of the
        // sheet.
        waitFor("exit banner", () -> AdManager.exitAdLoaded);

        dashboard.onBackPressed();
        assertExitToast();
        assertFalse(dashboard.isFinishing());
        // 3100 ms after the first press is outside the three-second window, so this press only
        // opens a new window.
        idleFor(3100);
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
        // 2900 ms after the second press is inside that window, so this press finishes; 6000 ms
        // after the first would not.
        idleFor(2900);
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }
}
