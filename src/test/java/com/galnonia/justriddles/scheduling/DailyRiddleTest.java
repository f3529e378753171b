/*
 * Robolectric tests for the daily riddle reminder. Launching the dashboard schedules a daily
 * RTC_WAKEUP alarm at 08:00. Firing the alarm's PendingIntent posts a notification with a riddle's
 * question. Opening that notification sends its saved intent through the dashboard, which starts
 * DetailActivity in the NOTIFICATION_OF_DAY category. The last test calls
 * AlarmScheduler.setReminder directly to check that a time already past moves to the next day and
 * replaces the alarm set before it.
 */
package com.galnonia.justriddles.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galnonia.justriddles.AppTestBase;
import com.galnonia.justriddles.R;
import com.galnonia.justriddles.activities.DashboardActivity;
import com.galnonia.justriddles.activities.DetailActivity;
import com.galnonia.justriddles.data.AdHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

public class DailyRiddleTest extends AppTestBase {

    /** Fires the scheduled alarm and returns the notification its receiver posts. */
    private Notification fire(ScheduledAlarm alarm) throws Exception {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Clearing first makes a count of exactly 1 mean the notification posted by this firing.
        manager.cancelAll();
        alarm.operation.send();
        // The receiver's notification is not posted synchronously with send, so the test waits
        // until it appears.
        waitFor("notification", () -> shadowOf(manager).size() == 1);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private Intent openedFrom(Notification notification) {
        Intent saved = shadowOf(notification.contentIntent).getSavedIntent();
        // Relaunches the dashboard with the notification's intent; the result is whatever the
        // dashboard starts, or null if nothing.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, saved).setup().get();
        return shadowOf(dashboard).getNextStartedActivity();
    }

    private ScheduledAlarm startDashboard() {
        Robolectric.buildActivity(DashboardActivity.class).setup();
        return shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    @Test
    public void dashboardSetsDailyAlarmWhoseNotificationOpensRiddleOfTheDay() throws Exception {
        AdHelper db = new AdHelper(context);
        // With riddle 1 marked READ, the notified riddle is a different one, whose answer is
        // FOOTSTEPS.
        db.updateRiddle("1", "READ", "1");
        db.close();
        ScheduledAlarm alarm = startDashboard();

        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // The next trigger must lie in the future and no more than one day away.
        long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);

        Notification notification = fire(alarm);
        String question = "Every time you take one of me, you leave one behind you. What am I?";
        assertEquals(question, notification.extras.getString(Notification.EXTRA_TEXT));

        Intent detail = openedFrom(notification);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("NOTIFICATION_OF_DAY", detail.getStringExtra("MAIN_CATEGORY_NAME"));

        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        assertEquals("Riddle of the Day", text(activity, R.id.detailHeading));
        assertEquals(question, text(activity, R.id.storyContent));
        // The riddle number view is hidden for the riddle of the day.
        assertEquals(View.GONE, activity.findViewById(R.id.detail_riddle_no).getVisibility());
        activity.findViewById(R.id.show_ans_button).performClick();
        assertEquals("FOOTSTEPS", text(activity, R.id.answer_textview));
    }

    @Test
    public void eachNewNotificationOpensOnceAndAllReadFallsBackToFirst() throws Exception {
        AdHelper db = new AdHelper(context);
        // All 29 riddles are marked read, so no unread riddle is left.
        for (int id = 1; id <= 29; id++) {
            db.updateRiddle(String.valueOf(id), "READ", "1");
        }
        db.close();
        ScheduledAlarm alarm = startDashboard();

        Notification first = fire(alarm);
        // With every riddle read, the notification falls back to the first riddle's question.
        assertTrue(first.extras.getString(Notification.EXTRA_TEXT).startsWith("I have hands that never wave"));
        assertEquals("NOTIFICATION_OF_DAY", openedFrom(first).getStringExtra("MAIN_CATEGORY_NAME"));
        // Opening the same notification a second time starts nothing.
        assertNull(openedFrom(first));

        // A new firing gives a notification that opens the detail screen again.
        Notification next = fire(alarm);
        assertEquals("NOTIFICATION_OF_DAY", openedFrom(next).getStringExtra("MAIN_CATEGORY_NAME"));
    }

    @Test
    public void timeAlreadyPassedTodayIsSetForTomorrowReplacingTheLastAlarm() {
        Calendar past = Calendar.getInstance();
        // One minute before now is already past today. For example, at 14:30 the reminder is set
        // for 14:29 tomorrow, about 23 h 59 min ahead.
        past.add(Calendar.MINUTE, -1);
        AlarmScheduler.setReminder(context, AlarmReceiver.class, 8, 0);
        AlarmScheduler.setReminder(context, AlarmReceiver.class,
                past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE));

        List<ScheduledAlarm> alarms = shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // The second call replaces the 08:00 alarm rather than adding a second one.
        assertEquals(1, alarms.size());
        long ahead = alarms.get(0).triggerAtTime - System.currentTimeMillis();
        // More than half a day ahead shows the time moved to tomorrow rather than staying in the
        // past today.
        assertTrue(ahead > AlarmManager.INTERVAL_HALF_DAY && ahead <= AlarmManager.INTERVAL_DAY);
    }

    private static String text(DetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
