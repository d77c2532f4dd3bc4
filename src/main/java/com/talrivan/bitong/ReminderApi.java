/*
 * Static pass-throughs to the platform's notification builder, notification channel and runtime
 * permission calls; the permission calls take MainActivity.
 */
package com.talrivan.bitong;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;

final class ReminderApi {
    private ReminderApi() {
    }

    /**
     * The two-argument Notification.Builder and NotificationChannel exist only from Android 8.0,
     * and the permission calls only from Android 6.0, so callers must check the SDK level first.
     */
    static Notification.Builder newNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    static NotificationChannel newNotificationChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    static int checkPermission(MainActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    static void requestPermissions(MainActivity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    static boolean shouldShowRationale(MainActivity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
