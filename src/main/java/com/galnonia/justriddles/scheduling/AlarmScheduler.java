package com.galnonia.justriddles.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Sets and cancels the daily alarm that delivers the riddle of the day to a receiver.
 */
public class AlarmScheduler {

    static final int REMINDER_REQUEST_CODE = 100;

    /**
     * Sets a daily alarm at hour:minute, from the next such time to come (today or tomorrow). The
     * alarm set before for the same receiver is replaced.
     */
    public static void setReminder(Context context, Class<?> receiverClass, int hour, int minute) {
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.set(Calendar.HOUR_OF_DAY, hour);
        alarmTime.set(Calendar.MINUTE, minute);
        alarmTime.set(Calendar.SECOND, 0);
        alarmTime.set(Calendar.MILLISECOND, 0);
        if (!alarmTime.after(Calendar.getInstance())) {
            alarmTime.add(Calendar.DAY_OF_MONTH, 1);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, reminderIntent(context, receiverClass));
    }

    public static void cancelReminder(Context context, Class<?> receiverClass) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = reminderIntent(context, receiverClass);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    // The same request code and intent each time, so a new alarm replaces the old one.
    private static PendingIntent reminderIntent(Context context, Class<?> receiverClass) {
        Intent intent = new Intent(context, receiverClass);
        return PendingIntent.getBroadcast(context, REMINDER_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
