/*
 * Posts a local arrival-reminder notification when a broadcast with ACTION_SHOW_REMINDER arrives.
 * onReceive first makes sure the notification channel exists on Android 8+, then stops quietly if
 * notification permission is missing on Android 13+. It fills the title and body from the intent
 * extras, falling back to fixed defaults, and tapping the notification opens MainActivity.
 */
package com.talrivan.bitong;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

public class ReminderReceiver extends BroadcastReceiver {
    public static final String ACTION_SHOW_REMINDER = "com.talrivan.bitong.action.SHOW_ARRIVAL_REMINDER";
    public static final String EXTRA_TITLE = "reminder_title";
    public static final String EXTRA_BODY = "reminder_body";
    /**
     * A channel's importance is fixed on the device once the channel is created; calling
     * createNotificationChannel again with this id only refreshes the name and description.
     */
    public static final String CHANNEL_ID = "arrival_reminders_v3";
    public static final String PREFS_NAME = "bitong_reminder_prefs";
    public static final String KEY_TRIGGER = "arrival_reminder_trigger";
    public static final String KEY_TITLE = "arrival_reminder_title";
    public static final String KEY_BODY = "arrival_reminder_body";
    /**
     * Every reminder is posted under this one id, so a new reminder replaces the one already shown
     * rather than adding a second.
     */
    public static final int NOTIFICATION_ID = 7302;
    public static final int REQUEST_CODE = 7302;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_SHOW_REMINDER.equals(intent.getAction())) return;
        // On Android 8+ a notification needs an existing channel, and re-creating one that exists
        // is harmless, so this runs on every broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context);
        }
        // Without the runtime permission on Android 13+, the reminder is dropped silently;
        // permission is never requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && context.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        String body = intent.getStringExtra(EXTRA_BODY);
        // Null, empty or whitespace-only extras fall back to the built-in defaults.
        if (title == null || title.trim().length() == 0) title = "到站提醒";
        if (body == null || body.trim().length() == 0) body = "您设置的到站提醒时间已到，请提前做好下车准备。";

        Intent openApp = new Intent(context, MainActivity.class);
        // With a fixed request code and FLAG_UPDATE_CURRENT, the same PendingIntent is reused and
        // refreshed each time.
        PendingIntent contentIntent = PendingIntent.getActivity(context, REQUEST_CODE, openApp, pendingIntentFlags());
        // Builders before Android 8 have no channel, so high priority plus default sound,
        // vibration and lights stand in for the channel's high importance.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID)
                : new Notification.Builder(context).setPriority(Notification.PRIORITY_HIGH).setDefaults(Notification.DEFAULT_ALL);
        Notification notification = builder
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(body)
                .setCategory(Notification.CATEGORY_REMINDER)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A SecurityException from notify is swallowed, so the reminder just doesn't appear.
        try {
            if (manager != null) manager.notify(NOTIFICATION_ID, notification);
        } catch (SecurityException ignored) {
        }
    }

    /**
     * FLAG_IMMUTABLE exists from API 23 onward; on older versions only FLAG_UPDATE_CURRENT is
     * returned.
     */
    public static int pendingIntentFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * Only called on API 26+, because NotificationChannel does not exist on earlier versions.
     */
    private void createNotificationChannel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "到站提醒",
                NotificationManager.IMPORTANCE_HIGH
        );
        channel.setDescription("列车到站前发送的本地提醒通知");
        manager.createNotificationChannel(channel);
    }
}
