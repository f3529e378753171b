/*
 * Robolectric tests for the settings screen. They check the preference summaries and that
 * switching the notification preference schedules or cancels the reminder alarm. They also cover
 * the time picker that stores a new reminder time, the credits, privacy and feedback entries, and
 * the Up button. Preferences are looked up in the PreferenceFragment the activity places in
 * android.R.id.content, and the activity field must be set before pref or click is used. The first
 * test also rebuilds the activity from saved state with its static sharedPrefs field cleared, to
 * check that the fragment still reads the stored time.
 */
package com.galnonia.justriddles.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.galnonia.justriddles.AppTestBase;
import com.galnonia.justriddles.R;
import com.galnonia.justriddles.utils.PrefsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

public class SettingsPrefActivityTest extends AppTestBase {

    private SettingsPrefActivity activity;

    /**
     * The key is a string resource id, resolved to the preference key through the context.
     */
    private Preference pref(int key) {
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);
        return fragment.findPreference(context.getString(key));
    }

    /**
     * Calls the click listener directly rather than through the list view; a true return means the
     * listener handled the click.
     */
    private void click(int key) {
        Preference pref = pref(key);
        assertTrue(pref.getOnPreferenceClickListener().onPreferenceClick(pref));
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /**
     * Reads the trigger time in the local time zone, so 9:30 means 09:30 on the device clock
     * whatever the date.
     */
    private void assertOneAlarmAt(int hour, int minute) {
        assertEquals(1, alarms().size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms().get(0).triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
    }

    /**
     * commit writes synchronously. The assertions after each call expect the activity to react to
     * the stored change by itself.
     */
    private void setNotifications(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.key_notification_enable), on).commit();
    }

    @Test
    public void showsSettingsTogglesAlarmAndStoresPickedTime() throws Exception {
        // The reminder time is stored as "HH:mm" before launch, so the first summary must already
        // show it.
        PrefsManager.getInstance(context).putString("KEY_NOTIFICATION_DATE_TIME", "09:30");
        ActivityController<SettingsPrefActivity> controller = Robolectric.buildActivity(SettingsPrefActivity.class).setup();
        activity = controller.get();

        assertEquals("09:30", pref(R.string.key_reminder_datetime).getSummary());
        assertEquals("1.2", pref(R.string.key_app_version).getSummary());

        // Going off before on makes the value really change. SharedPreferences does not notify
        // listeners when a key is written with the value it already holds.
        setNotifications(false);
        setNotifications(true);
        assertOneAlarmAt(9, 30);
        assertTrue(pref(R.string.key_reminder_datetime).isEnabled());
        setNotifications(false);
        // Switching off must cancel the alarm and also disable the time preference.
        assertTrue(alarms().isEmpty());
        assertFalse(pref(R.string.key_reminder_datetime).isEnabled());
        setNotifications(true);

        // The picker opens at the stored 09:30 and uses the 24-hour view.
        click(R.string.key_reminder_datetime);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        ShadowTimePickerDialog shadowPicker = shadowOf(picker);
        assertEquals(9, shadowPicker.getHourOfDay());
        assertEquals(30, shadowPicker.getMinute());
        assertTrue(shadowPicker.getIs24HourView());
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The stored value stays zero-padded 24-hour "07:05", while the summary shown right after
        // picking adds "AM".
        assertEquals("07:05", PrefsManager.getInstance(context).getString("KEY_NOTIFICATION_DATE_TIME", null));
        assertEquals("07:05 AM", pref(R.string.key_reminder_datetime).getSummary());
        assertEquals("Daily notification set at 07:05", ShadowToast.getTextOfLatestToast());
        assertOneAlarmAt(7, 5);

        // Restored in a new process: the system recreates the fragment before onCreate's fields are set.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // Clearing the static field means the recreated fragment cannot rely on state left over
        // from the earlier activity.
        setStatic(SettingsPrefActivity.class, "sharedPrefs", null);
        activity = Robolectric.buildActivity(SettingsPrefActivity.class).setup(saved).get();
        assertEquals("07:05", pref(R.string.key_reminder_datetime).getSummary());
    }

    @Test
    public void creditsPrivacyFeedbackAndUp() {
        activity = Robolectric.buildActivity(SettingsPrefActivity.class).setup().get();

        click(R.string.key_credit_quality);
        android.app.AlertDialog credits = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.credits), shadowOf(credits).getTitle().toString());
        assertEquals(context.getString(R.string.credits_desc), shadowOf(credits).getMessage().toString());
        // Credits can only be closed with the positive button, because the dialog is not
        // cancelable.
        assertFalse(shadowOf(credits).isCancelable());
        credits.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The credits dialog is not closed at once after the click, so the test waits until it
        // stops showing.
        waitFor("credits closed", () -> !credits.isShowing());

        click(R.string.key_privacy_policy);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // Privacy uses a custom dialog layout, closed by its own OK view.
        privacy.findViewById(R.id.dialog_privacy_policy_ok).performClick();
        assertFalse(privacy.isShowing());

        click(R.string.key_send_feedback);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        // The feedback mail body carries the same "1.2" version shown in the settings summary.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: 1.2"));
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves. The second feedback click must therefore start nothing and show the
        // email_not_found toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.string.key_send_feedback);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(context.getString(R.string.email_not_found), ShadowToast.getTextOfLatestToast());

        // The home item stands for the action bar Up button, which must finish the screen.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
