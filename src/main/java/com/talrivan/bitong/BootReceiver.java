/*
 * Re-arms a pending arrival reminder after the device boots or the app is updated. The trigger
 * time, title and body are read from the private reminder preferences, and an alarm is set that
 * broadcasts to ReminderReceiver at that time. A reminder that is already due, or one that no
 * alarm call will accept, is removed from preferences and its alarm is cancelled through clear.
 */
package com.talrivan.bitong;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Any other broadcast is ignored. The QUICKBOOT_POWERON action is matched by its literal
        // string because Intent defines no constant for it.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(action)
                && !Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)
                && !"android.intent.action.QUICKBOOT_POWERON".equals(action)) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(ReminderReceiver.PREFS_NAME, Context.MODE_PRIVATE);
        long triggerAt = prefs.getLong(ReminderReceiver.KEY_TRIGGER, 0L);
        // A missing trigger reads as 0, so an unset reminder and one whose time has passed are
        // both cleared instead of scheduled.
        if (triggerAt <= System.currentTimeMillis()) {
            clear(context, prefs);
            return;
        }
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager == null) {
            return;
        }
        Intent alarmIntent = new Intent(context, ReminderReceiver.class);
        alarmIntent.setAction(ReminderReceiver.ACTION_SHOW_REMINDER);
        alarmIntent.putExtra(ReminderReceiver.EXTRA_TITLE, prefs.getString(ReminderReceiver.KEY_TITLE, "即将到站"));
        alarmIntent.putExtra(ReminderReceiver.EXTRA_BODY, prefs.getString(ReminderReceiver.KEY_BODY, "请提前收拾行李准备下车。"));
        // The request code and action match those built in clear, so the cancel there finds this
        // same PendingIntent. Extras take no part in that match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ReminderReceiver.REQUEST_CODE, alarmIntent, ReminderReceiver.pendingIntentFlags());
        // Below Android 12 exact alarms need no permission, so exact is always true there and the
        // inexact branch runs only on Android 12 or later.
        boolean exact = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || manager.canScheduleExactAlarms();
        try {
            if (exact && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            } else if (exact) {
                manager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            } else {
                manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            }
        } catch (SecurityException error) {
            // If the exact call is refused, an inexact alarm is tried. If that also throws, the
            // stored reminder is dropped.
            try {
                manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            } catch (SecurityException fallbackError) {
                clear(context, prefs);
            }
        }
    }

    private void clear(Context context, SharedPreferences prefs) {
        prefs.edit()
                .remove(ReminderReceiver.KEY_TITLE)
                .remove(ReminderReceiver.KEY_BODY)
                .remove(ReminderReceiver.KEY_TRIGGER)
                .apply();
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.setAction(ReminderReceiver.ACTION_SHOW_REMINDER);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ReminderReceiver.REQUEST_CODE, intent, ReminderReceiver.pendingIntentFlags());
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            manager.cancel(pendingIntent);
        }
    }
}
