/*
 * Robolectric tests drive MainActivity through its own views and dialogs and check the screen
 * against what Planner, Metro and Timetable compute for the same input. Helpers open the activity
 * with or without location permission, pick the origin from the sheet, type and tap a destination
 * and press next. Others shift the local clock by replacing the default time zone, which
 * restoreZone puts back after each test. Because the activity plans at the real current time,
 * time-dependent tests call atLocal first, then build the screen, then compute the expected plan
 * straight away, so both read the same local minute.
 */
package com.talrivan.bitong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Captured once when the class loads; any change made by atLocal is undone from it after each
     * test.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    /**
     * The app plans at the real current time; a zone offset puts the local clock at hour:minute.
     */
    static void atLocal(int hour, int minute) {
        long day = 86400000L;
        // The offset is the target local time of day minus the current UTC time of day, taken
        // modulo one day, so local time reads exactly hour:minute at this instant. Adding one day
        // keeps the value non-negative. Example: at 20:00 UTC with a target of 10:00, (36,000,000
        // − 72,000,000 + 86,400,000) mod 86,400,000 = 50,400,000 ms, which is fourteen hours.
        long offset = ((hour * 60L + minute) * 60000L - System.currentTimeMillis() % day + day) % day;
        // Values over twelve hours fold to the negative side, so fourteen hours becomes −10 h. The
        // result stays within twelve hours, which fits the int cast.
        if (offset > day / 2) offset -= day;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
    }

    static MainActivity open(boolean locationGranted) {
        Application app = RuntimeEnvironment.getApplication();
        // Granting before the build lets locate skip the permission request and go straight to
        // requestFix; without it the request is left pending.
        if (locationGranted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // setup drives create, start, post-create, resume and visible, so onCreate's handlers, the
        // first tick and locate have all run on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void pickOrigin(MainActivity activity, String name, String lineName) {
        activity.findViewById(R.id.manual_origin).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            // Labels are matched as showOriginSheet builds them, name · lineName. When none
            // matches, nothing is picked and no error is raised.
            if (items[i].toString().equals(name + " · " + lineName)) shadowOf(dialog).clickOnItem(i);
        }
    }

    /**
     * Picks the origin by hand, types the destination, taps its row and next_confirm.
     */
    static MainActivity plan(String from, String fromLine, String to, String toLine) {
        MainActivity activity = open(false);
        pickOrigin(activity, from, fromLine);
        activity.findViewById(R.id.origin_field).performClick();
        ((EditText) activity.findViewById(R.id.dest_input)).setText(to);
        // Setting the text fires the activity's TextWatcher, so dest_results already holds only
        // the rows matching the typed name. If no row matches, next_confirm finds no destination
        // and the destination step stays on screen.
        LinearLayout results = activity.findViewById(R.id.dest_results);
        for (int i = 0; i < results.getChildCount(); i++) {
            TextView row = (TextView) results.getChildAt(i);
            if (row.getText().toString().equals(to + " · " + toLine)) {
                row.performClick();
                break;
            }
        }
        activity.findViewById(R.id.next_confirm).performClick();
        return activity;
    }

    static Planner.Item item(String name, String lineName) {
        // Searches the destination catalog, also for names used as origins, so expected plans can
        // be rebuilt with Planner.planUnified. A missing name fails the test with that name.
        for (Planner.Item item : Planner.destinationCatalog()) {
            if (item.name.equals(name) && item.lineName.equals(lineName)) return item;
        }
        throw new AssertionError(name);
    }

    @Test
    public void opensOnTheOriginStepWithATickingClock() {
        MainActivity activity = open(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.step_origin).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.step_destination).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.step_confirm).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.active_card).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hero_pill).getVisibility());
        // Right after setup the clock shows the current minute, because onStart runs the tick
        // once.
        assertEquals(MainActivity.clockText(System.currentTimeMillis()), text(activity, R.id.clock));
        atLocal(8, 7);
        // Idling one second runs the reposted tick, which rereads the default zone that atLocal
        // has just set.
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("08:07", text(activity, R.id.clock));
    }

    @Test
    public void locatesTheNearestStation() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = app.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(106.2214);
        fix.setLatitude(29.6246);
        fix.setAccuracy(30f);
        // An enabled GPS provider with a cached fix makes requestFix take its immediate path while
        // the activity is built, so the origin card is filled when open returns.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity activity = open(true);
        // Recomputed with the same coordinates and accuracy to get the distance the card should
        // show.
        Planner.Item nearest = Planner.nearestStation(106.2214, 29.6246, 30);
        assertEquals("璧城 · 璧铜线", text(activity, R.id.origin_name));
        assertTrue(text(activity, R.id.origin_nearest).contains(Timetable.formatDistance(nearest.distance)));
        assertEquals(activity.getString(R.string.label_origin_located), text(activity, R.id.origin_label));
        assertEquals(activity.getString(R.string.status_ready), text(activity, R.id.location_status));
    }

    @Test
    public void locationRefusedOrWithoutFixSaysSo() {
        MainActivity refused = open(false);
        // Without the grant, locate asks for fine location first.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
        refused.onRequestPermissionsResult(MainActivity.REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(refused.getString(R.string.toast_location_denied), ShadowToast.getTextOfLatestToast());
        // With the rationale flag set, the next activity's locate rewrites the label to say the
        // origin can be picked by hand.
        shadowOf(refused.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        MainActivity again = open(false);
        assertEquals(again.getString(R.string.label_origin_manual), text(again, R.id.origin_label));

        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // With both providers off and the permission granted, requestFix finds no provider and
        // reports failure.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity noFix = open(true);
        assertEquals(noFix.getString(R.string.toast_location_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void picksTheOriginFromTheSheet() {
        MainActivity activity = open(false);
        activity.findViewById(R.id.manual_origin).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<Planner.Item> catalog = Planner.originCatalog();
        assertEquals(activity.getString(R.string.sheet_origin_title), shadowOf(dialog).getTitle().toString());
        // The sheet lists the whole origin catalog. Picking index 2 shows the third entry's name
        // and line and marks it as manual.
        assertEquals(catalog.size(), shadowOf(dialog).getItems().length);
        shadowOf(dialog).clickOnItem(2);
        assertEquals(catalog.get(2).name + " · " + catalog.get(2).lineName, text(activity, R.id.origin_name));
        assertEquals(activity.getString(R.string.label_origin_manual_selected), text(activity, R.id.origin_label));
    }

    @Test
    public void navigatesToTheOriginWithAMapAppOnly() {
        MainActivity activity = open(false);
        pickOrigin(activity, "璧山", "璧铜线");
        shadowOf(activity).clearNextStartedActivities();
        // No activity can handle a geo: view intent yet, so the tap only toasts.
        activity.findViewById(R.id.nav_origin).performClick();
        assertEquals(activity.getString(R.string.toast_no_map), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName map = new ComponentName("com.example.map", "com.example.map.Map");
        PackageManager pm = activity.getPackageManager();
        // Registering an activity with a view, default-category, geo filter makes resolveActivity
        // succeed, so the second tap starts it.
        shadowOf(pm).addActivityIfNotPresent(map);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("geo");
        shadowOf(pm).addIntentFilterForActivity(map, filter);
        activity.findViewById(R.id.nav_origin).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getData().toString().startsWith("geo:29.612395,106.232617"));
    }

    @Test
    public void filtersDestinations() {
        MainActivity activity = open(false);
        pickOrigin(activity, "璧山", "璧铜线");
        activity.findViewById(R.id.origin_field).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.step_destination).getVisibility());
        LinearLayout results = activity.findViewById(R.id.dest_results);
        // With an empty query every destination has a row.
        assertEquals(Planner.destinationCatalog().size(), results.getChildCount());
        ((EditText) activity.findViewById(R.id.dest_input)).setText("2号");
        int expected = 0;
        // The expected count uses the same substring test; lower-casing leaves "2号" unchanged.
        for (Planner.Item item : Planner.destinationCatalog()) if (item.search.contains("2号")) expected++;
        assertEquals(expected, results.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.dest_empty).getVisibility());
        ((EditText) activity.findViewById(R.id.dest_input)).setText("xyz");
        assertEquals(0, results.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dest_empty).getVisibility());
        activity.findViewById(R.id.back_origin).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.step_origin).getVisibility());
    }

    @Test
    public void plansABitongTripOnTheConfirmStep() {
        atLocal(10, 0);
        MainActivity activity = plan("铜梁西", "璧铜线", "璧山", "璧铜线");
        Planner.Plan expected = Planner.planUnified(item("铜梁西", "璧铜线"), item("璧山", "璧铜线"), System.currentTimeMillis());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.step_confirm).getVisibility());
        assertEquals(expected.chainItems.size(), ((LinearLayout) activity.findViewById(R.id.chain)).getChildCount());
        assertEquals(expected.bitongSummary, text(activity, R.id.bitong_next));
        LinearLayout minutes = activity.findViewById(R.id.minute_row);
        // The minute chips come from the first leg's following trains, so this route is expected
        // to begin with its bitong leg, and the first chip is the highlighted one.
        assertEquals(expected.legs.get(0).following.size(), minutes.getChildCount());
        assertEquals(shadowOf(minutes.getChildAt(0).getBackground()).getCreatedFromResId(), R.drawable.bg_chip_on);
        activity.findViewById(R.id.back_confirm).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.step_destination).getVisibility());
    }

    @Test
    public void plansAMetroTransferTripWithTransferRows() {
        atLocal(10, 0);
        MainActivity activity = plan("河边", "璧铜线", "沙坪坝", "1号线");
        Planner.Plan expected = Planner.planUnified(item("河边", "璧铜线"), item("沙坪坝", "1号线"), System.currentTimeMillis());
        assertEquals("ok", expected.status);
        LinearLayout estimate = activity.findViewById(R.id.estimate_container);
        // One summary row plus a title and a sub row per display leg, with no note row because the
        // origin was picked by hand. Child 3 is therefore the second leg's title, which names the
        // in-station transfer.
        assertEquals(1 + 2 * expected.displayLegs.size(), estimate.getChildCount());
        assertTrue(((TextView) estimate.getChildAt(3)).getText().toString().contains("站内换乘"));
        // The slow-estimate clock charges each transfer its slow 8 minutes.
        long now = System.currentTimeMillis();
        Metro.Trip trip = Metro.planTrip("1", 13, "2", 11, now, "weekday");
        assertEquals(2, trip.legs.size());
        // Each leg's maximum minutes are rounded to milliseconds on their own before summing: legs
        // of 12.5 and 20 minutes would give 750,000 + 480,000 + 1,200,000 = 2,430,000 ms after
        // now.
        assertEquals(now + Math.round(trip.legs.get(0).maxMinutes * 60000.0) + 8 * 60000L
                + Math.round(trip.legs.get(1).maxMinutes * 60000.0), trip.latestArrivalAt);
    }

    @Test
    public void aPlanThatIsNotOkSaysWhy() {
        // At 23:00 local time the route's status is "ended". The estimate holds only the status
        // message, no chain chips are drawn and starting the trip is disabled.
        atLocal(23, 0);
        MainActivity ended = plan("铜梁西", "璧铜线", "璧山", "璧铜线");
        LinearLayout estimate = ended.findViewById(R.id.estimate_container);
        assertEquals("今日列车已收班，明日首班 06:10 发车", ((TextView) estimate.getChildAt(0)).getText().toString());
        assertEquals(0, ((LinearLayout) ended.findViewById(R.id.chain)).getChildCount());
        assertTrue(!ended.findViewById(R.id.start_trip).isEnabled());
    }

    @Test
    public void nextConfirmWithoutOriginAsksForOne() {
        MainActivity activity = open(false);
        // With no origin chosen, confirm stops at its toast and the confirm step stays hidden.
        activity.findViewById(R.id.next_confirm).performClick();
        assertEquals(activity.getString(R.string.toast_pick_origin), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.step_confirm).getVisibility());
    }

    @Test
    public void careModeEnlargesTextAndBack() {
        MainActivity activity = open(false);
        TextView title = activity.findViewById(R.id.origin_name);
        float standard = title.getTextSize();
        // Each tap multiplies the existing size, so switching on and back off returns to the
        // standard size within 0.01 px.
        activity.findViewById(R.id.care_button).performClick();
        assertEquals(activity.getString(R.string.standard_mode), text(activity, R.id.care_button));
        assertEquals(standard * MainActivity.CARE_SCALE, title.getTextSize(), 0.01);
        activity.findViewById(R.id.care_button).performClick();
        assertEquals(activity.getString(R.string.care_mode), text(activity, R.id.care_button));
        assertEquals(standard, title.getTextSize(), 0.01);
    }

    @Test
    public void startsAndEndsATrip() {
        atLocal(10, 0);
        MainActivity activity = plan("铜梁西", "璧铜线", "璧山", "璧铜线");
        Planner.Plan expected = Planner.planUnified(item("铜梁西", "璧铜线"), item("璧山", "璧铜线"), System.currentTimeMillis());
        // The reminder reads as off because showPlan reset the switch and nothing turned it on.
        // Ending the trip hides the card and returns to the origin step.
        activity.findViewById(R.id.start_trip).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.active_card).getVisibility());
        assertEquals("铜梁西 → 璧山", text(activity, R.id.active_route));
        assertEquals(expected.fromTime + " – " + expected.toTime, text(activity, R.id.active_time));
        assertEquals("到站提醒：未开启", text(activity, R.id.active_reminder));
        activity.findViewById(R.id.end_trip).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.active_card).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.step_origin).getVisibility());
    }
}
