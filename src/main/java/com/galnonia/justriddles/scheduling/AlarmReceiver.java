/*
 * Runs when the alarm broadcast arrives. It loads every riddle through AdHelper, picks the first
 * unread one and posts it as a notification. A tap on the notification opens DashboardActivity
 * with the riddle's fields as extras. The broadcast is kept alive with goAsync until the load
 * delivers, and the helper is closed in that same callback.
 */
package com.galnonia.justriddles.scheduling;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galnonia.justriddles.R;
import com.galnonia.justriddles.activities.DashboardActivity;
import com.galnonia.justriddles.common.callbacks.MainThreadCallback;
import com.galnonia.justriddles.data.AdHelper;
import com.galnonia.justriddles.models.Riddle;
import com.galnonia.justriddles.utils.PrefsManager;

import java.util.ArrayList;

/**
 * Fired by the daily alarm: posts the riddle of the day, the first unread riddle, as a
 * notification. Its tap opens DashboardActivity with the riddle in the STORY_* extras, and
 * IS_NOTIFICATION_OPENED is cleared so the dashboard forwards it.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * The notification channel used on Android 8 and later. It is created again on each post,
     * which leaves an existing channel's settings as the user set them.
     */
    static final String CHANNEL_ID = "riddle_of_the_day";
    /**
     * A fixed id, so each new notification replaces the previous one if it is still shown.
     */
    static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        // Without goAsync the broadcast counts as done when onReceive returns, before the riddles
        // arrive. finish must be called exactly once, which deliver does on every path.
        final PendingResult pendingResult = goAsync();
        final AdHelper riddleLoader = new AdHelper(appContext);

        riddleLoader.getRiddles(null, new MainThreadCallback<ArrayList<Riddle>>() {
            @Override
            protected void deliver(ArrayList<Riddle> riddles) {
                // The riddles are already in hand, so the helper is no longer needed.
                riddleLoader.close();
                // A failed query delivers an empty list; then no notification is posted, but the
                // broadcast is still finished.
                if (!riddles.isEmpty()) {
                    showNotification(appContext, firstUnread(riddles));
                }
                pendingResult.finish();
            }
        });
    }

    // The first riddle not yet read, or the first one if all are read.
    private Riddle firstUnread(ArrayList<Riddle> riddles) {
        // getRiddles returns riddles in id order. For example, with riddles 1 and 2 read and 3
        // unread, riddle 3 is chosen.
        for (Riddle riddle : riddles) {
            if ("0".equals(riddle.read)) {
                return riddle;
            }
        }
        return riddles.get(0);
    }

    private void showNotification(Context context, Riddle riddle) {
        Intent intent = new Intent(context, DashboardActivity.class);
        // CLEAR_TASK, which only works together with NEW_TASK, replaces the app's existing task
        // with a fresh dashboard.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("STORY_ID", String.valueOf(riddle.id));
        intent.putExtra("STORY_DESCRIPTION", riddle.question);
        intent.putExtra("STORY_ANSWER", riddle.answer);
        intent.putExtra("STORY_READ", riddle.read);
        intent.putExtra("STORY_FAVOURITE", riddle.favourite);
        // UPDATE_CURRENT with request code 0 puts the new extras into an existing pending intent,
        // so a tap opens the riddle posted last. A mutability flag such as IMMUTABLE is required
        // when targeting Android 12 and later.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Riddle of the Day",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            // Before Android 8 there are no channels.
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.level_star_icon)
                .setContentTitle("Riddle of the Day")
                .setContentText(riddle.question)
                .setStyle(new Notification.BigTextStyle().bigText(riddle.question))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        // The dashboard forwards a notification's riddle only while this flag is false.
        PrefsManager.getInstance(context).putBoolean("IS_NOTIFICATION_OPENED", false);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
