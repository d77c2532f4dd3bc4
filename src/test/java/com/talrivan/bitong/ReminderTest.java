/*
 * Robolectric tests for the arrival reminder, driven through MainActivity and ReminderReceiver. A
 * planned trip's reminder switch schedules an RTC_WAKEUP alarm and stores its trigger, title and
 * body in a shared preferences file. Switching it off or ending the trip cancels the alarm and
 * clears that file. Other tests cover a denied notification permission, missing exact-alarm
 * access, a reminder that is too late, the notification posted when the alarm fires, and boot
 * re-arming. Tests share the application, its shadow alarm manager and the preferences file, and
 * use the MainActivityTest helpers atLocal, plan, item and text.
 */
package com.talrivan.bitong;

import static com.talrivan.bitong.MainActivityTest.atLocal;
import static com.talrivan.bitong.MainActivityTest.item;
import static com.talrivan.bitong.MainActivityTest.plan;
import static com.talrivan.bitong.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * Captured once when the class loads, so restoreZone can put back the default zone after a
     * test changes it.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    /**
     * Read through the shadow on every call, so the list reflects what was set or cancelled up to
     * that moment; the tests query it again after each action instead of keeping the list.
     */
    private List<ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /**
     * Opens the same file ReminderReceiver writes, by its own constant, so the tests see the
     * stored trigger, title and body.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(ReminderReceiver.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Grants notifications and exact alarms before planning, so a switch click takes the
     * exact-scheduling path without asking for permission.
     */
    private MainActivity planToBishan() {
        atLocal(10, 0);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        return plan("铜梁西", "璧铜线", "璧山", "璧铜线");
    }

    @Test
    public void switchSchedulesTheReminderAndOffOrEndCancelsIt() {
        MainActivity activity = planToBishan();
        // Repeats the plan with the same stations and the current time, so its arriveAt and toTime
        // can be compared with what the activity scheduled.
        Planner.Plan expected = Planner.planUnified(item("铜梁西", "璧铜线"), item("璧山", "璧铜线"), System.currentTimeMillis());
        activity.findViewById(R.id.reminder_switch).performClick();
        assertEquals(activity.getString(R.string.toast_reminder_scheduled), ShadowToast.getTextOfLatestToast());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(ReminderReceiver.CHANNEL_ID));
        assertEquals(1, alarms().size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms().get(0).type);
        // The alarm fires REMINDER_LEAD_MS before arrival, and the stored trigger must match it so
        // a boot can re-arm the same time.
        assertEquals(expected.arriveAt - MainActivity.REMINDER_LEAD_MS, alarms().get(0).triggerAtTime);
        assertEquals(alarms().get(0).triggerAtTime, prefs().getLong(ReminderReceiver.KEY_TRIGGER, 0));
        assertTrue(prefs().getString(ReminderReceiver.KEY_BODY, "").contains(expected.toTime + " 到达 璧山"));

        // A second click turns the switch off, which cancels the alarm and removes the trigger
        // key.
        activity.findViewById(R.id.reminder_switch).performClick();
        assertTrue(alarms().isEmpty());
        assertFalse(prefs().contains(ReminderReceiver.KEY_TRIGGER));

        // The switch is turned on again, then the trip is started and ended; ending it cancels the
        // alarm and empties the whole preferences file, not just the trigger.
        activity.findViewById(R.id.reminder_switch).performClick();
        activity.findViewById(R.id.start_trip).performClick();
        assertEquals("到站提醒：已开启", text(activity, R.id.active_reminder));
        activity.findViewById(R.id.end_trip).performClick();
        assertTrue(alarms().isEmpty());
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void refusedNotificationsTurnTheSwitchBackOff() {
        // No permission is granted here, so the click requests POST_NOTIFICATIONS instead of
        // scheduling.
        atLocal(10, 0);
        MainActivity activity = plan("铜梁西", "璧铜线", "璧山", "璧铜线");
        activity.findViewById(R.id.reminder_switch).performClick();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is simulated by calling the result callback directly with the activity's
        // request code.
        activity.onRequestPermissionsResult(MainActivity.REQUEST_NOTIFICATIONS,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.toast_notice_off), ShadowToast.getTextOfLatestToast());
        assertFalse(((android.widget.Switch) activity.findViewById(R.id.reminder_switch)).isChecked());
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void withoutExactAlarmsTheReminderIsInexactUntilGranted() {
        MainActivity activity = planToBishan();
        // Exact alarms are revoked after planning but before the click, so scheduling takes the
        // inexact path and still sets one alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        activity.findViewById(R.id.reminder_switch).performClick();
        assertEquals(activity.getString(R.string.toast_reminder_inexact), ShadowToast.getTextOfLatestToast());
        assertEquals(1, alarms().size());
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Calling onResume stands in for returning from settings; the count stays at 1, so the
        // alarm is replaced, not duplicated.
        activity.onResume();
        assertEquals(activity.getString(R.string.toast_exact_granted), ShadowToast.getTextOfLatestToast());
        assertEquals(1, alarms().size());
    }

    @Test
    public void aReminderTooLateIsNotSet() {
        atLocal(10, 0);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // For this trip the activity refuses the reminder as too late, so no alarm is set and the
        // switch is turned back off.
        MainActivity activity = plan("朝天门", "1号线", "小什字", "1号线");
        activity.findViewById(R.id.reminder_switch).performClick();
        assertEquals(activity.getString(R.string.toast_reminder_late), ShadowToast.getTextOfLatestToast());
        assertTrue(alarms().isEmpty());
        assertFalse(((android.widget.Switch) activity.findViewById(R.id.reminder_switch)).isChecked());
    }

    @Test
    public void theFiredAlarmPostsTheNotificationThatOpensTheApp() throws Exception {
        MainActivity activity = planToBishan();
        activity.findViewById(R.id.reminder_switch).performClick();
        // The alarm's PendingIntent is sent by hand, and the main looper is idled so the receiver
        // runs before the checks.
        alarms().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(ReminderReceiver.CHANNEL_ID, notification.getChannelId());
        // The notification's title and body must be the values stored in preferences.
        assertEquals(prefs().getString(ReminderReceiver.KEY_TITLE, null), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(prefs().getString(ReminderReceiver.KEY_BODY, null), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The earlier notification is cleared first, so the empty check proves the denied
        // permission blocked a new post.
        app.getSystemService(NotificationManager.class).cancelAll();
        alarms().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void bootReArmsAFutureReminderAndClearsAPastOne() {
        // The preferences are written before any activity exists, as after a restart, with the
        // trigger one hour ahead.
        long future = System.currentTimeMillis() + 3600000L;
        prefs().edit().putLong(ReminderReceiver.KEY_TRIGGER, future)
                .putString(ReminderReceiver.KEY_TITLE, "即将到达 璧山").putString(ReminderReceiver.KEY_BODY, "请准备下车").commit();
        // On boot the receiver re-arms at the stored trigger, with the show-reminder action and
        // the title carried as an extra.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms().size());
        assertEquals(future, alarms().get(0).triggerAtTime);
        Intent fired = shadowOf(alarms().get(0).operation).getSavedIntent();
        assertEquals(ReminderReceiver.ACTION_SHOW_REMINDER, fired.getAction());
        assertEquals("即将到达 璧山", fired.getStringExtra(ReminderReceiver.EXTRA_TITLE));

        // A trigger one second in the past counts as expired. The QUICKBOOT_POWERON broadcast then
        // cancels the alarm armed above and clears the file.
        prefs().edit().putLong(ReminderReceiver.KEY_TRIGGER, System.currentTimeMillis() - 1000L).commit();
        app.sendBroadcast(new Intent("android.intent.action.QUICKBOOT_POWERON"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms().isEmpty());
        assertTrue(prefs().getAll().isEmpty());
    }
}
