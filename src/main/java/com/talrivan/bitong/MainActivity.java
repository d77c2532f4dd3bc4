/*
 * The app's one screen. Step 1 fixes the origin, by the location fix through Planner.nearestStation
 * or by hand from Planner.originCatalog(); step 2 filters Planner.destinationCatalog() for the
 * destination; step 3 shows the plan that Planner builds at the current time, with the arrival
 * reminder switch. A started trip shows on the active card until it is ended.
 */
package com.talrivan.bitong;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

/**
 * Request codes that tie each runtime-permission answer back to its request in
 * onRequestPermissionsResult. Location answers go on to requestFix and notification answers to
 * armReminder. They are package-visible so the tests can replay a result with the same code.
 */
public class MainActivity extends Activity {
    static final int REQUEST_LOCATION = 1;
    static final int REQUEST_NOTIFICATIONS = 2;
    /**
     * The reminder fires this long before the plan's arrival.
     */
    static final long REMINDER_LEAD_MS = 3 * 60000L;
    /**
     * How long requestFix waits for a live location update before locationTimeout gives up: 15000
     * ms, that is 15 seconds.
     */
    static final long LOCATION_TIMEOUT_MS = 15000L;
    /**
     * Factor for care mode. Switching on multiplies every existing text size by 1.3 and switching
     * off divides by it, so a 20 px label goes to 26 px and back to 20 px. text() applies the same
     * factor to rows built while care mode is on.
     */
    static final float CARE_SCALE = 1.3f;

    /**
     * One main-thread handler carries both the clock tick and the location timeout, so
     * removeCallbacks on it can withdraw either one alone.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Redraws the clock and reposts itself one second later. onStart starts the loop with a direct
     * run and onStop removes the pending post, so the clock only ticks while the screen is
     * started.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            clockView.setText(clockText(System.currentTimeMillis()));
            handler.postDelayed(this, 1000L);
        }
    };

    private TextView clockView;
    private Switch reminderSwitch;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Posted by requestFix only when it has to wait for a live update; if none arrives in time it
     * stops listening and reports a failed fix. stopLocating withdraws it, so after a fix it never
     * fires.
     */
    private final Runnable locationTimeout = new Runnable() {
        @Override
        public void run() {
            stopLocating();
            toast(R.string.toast_location_failed);
        }
    };

    /**
     * Screen state shared across the steps. setOrigin fills origin and originLocated, a tapped
     * destination row fills destination, confirm builds plan, and startTrip and the reminder
     * methods read plan. originLocated decides which Planner call confirm uses.
     */
    private Planner.Item origin;
    private boolean originLocated;
    private Planner.Item destination;
    private Planner.Plan plan;
    private boolean careMode;
    /**
     * True while the armed reminder uses an inexact alarm because exact alarms could not be
     * scheduled. onResume uses it to reschedule exactly, and cancelReminder clears it.
     */
    private boolean reminderInexact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        clockView = findViewById(R.id.clock);
        reminderSwitch = findViewById(R.id.reminder_switch);
        // getSystemService may give null here; requestFix checks for that before using it.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        findViewById(R.id.care_button).setOnClickListener(v -> toggleCare());
        findViewById(R.id.manual_origin).setOnClickListener(v -> showOriginSheet());
        findViewById(R.id.nav_origin).setOnClickListener(v -> navigateToOrigin());
        // Moving on to the destination step needs an origin. filterDestinations runs at once so
        // the list matches whatever is already typed; with an empty box it shows every
        // destination, because every string contains the empty string.
        findViewById(R.id.origin_field).setOnClickListener(v -> {
            if (origin == null) {
                toast(R.string.toast_pick_origin);
            } else {
                showStep(R.id.step_destination);
                filterDestinations();
            }
        });
        findViewById(R.id.back_origin).setOnClickListener(v -> showStep(R.id.step_origin));
        findViewById(R.id.next_confirm).setOnClickListener(v -> confirm());
        findViewById(R.id.back_confirm).setOnClickListener(v -> showStep(R.id.step_destination));
        findViewById(R.id.start_trip).setOnClickListener(v -> startTrip());
        findViewById(R.id.end_trip).setOnClickListener(v -> endTrip());
        ((EditText) findViewById(R.id.dest_input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterDestinations();
            }
        });
        // reminderListener is a field initialised at construction, before onCreate runs, so it is
        // already set here even though it is declared further down.
        reminderSwitch.setOnCheckedChangeListener(reminderListener);
        // The screen always starts on the origin step and asks for a location fix on each
        // creation.
        showStep(R.id.step_origin);
        locate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs the tick once directly so the clock is current at once; the tick itself schedules
        // the next second.
        tick.run();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An inexact reminder becomes exact once the exact-alarm permission is back.
        if (reminderInexact && canScheduleExact() && plan != null) {
            // Clearing the flag first makes scheduleReminder choose an exact alarm call.
            // reminderIntent always builds the same receiver, action and request code, so
            // AlarmManager replaces the inexact alarm with this one. If the trigger is already
            // past, nothing is rescheduled and no toast shows. cancelReminder also clears the
            // flag, so a reminder that was switched off is not brought back here.
            reminderInexact = false;
            if (scheduleReminder()) toast(R.string.toast_exact_granted);
        }
    }

    @Override
    protected void onStop() {
        // Removing the pending tick stops the one-second loop while the screen is not started;
        // onStart restarts it.
        handler.removeCallbacks(tick);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes any pending location listener and timeout so that neither calls back into a
        // destroyed activity.
        stopLocating();
        super.onDestroy();
    }

    /**
     * Reads hour and minute in the default time zone at call time, padded to two digits by
     * Timetable.pad, so 8 h 7 min gives "08:07". It is static so the tests can build the expected
     * clock text.
     */
    static String clockText(long ms) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(ms);
        return Timetable.pad(cal.get(java.util.Calendar.HOUR_OF_DAY)) + ":" + Timetable.pad(cal.get(java.util.Calendar.MINUTE));
    }

    private void toast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows exactly the given step and hides the other two; an id outside the three hides all of
     * them.
     */
    private void showStep(int stepId) {
        int[] steps = {R.id.step_origin, R.id.step_destination, R.id.step_confirm};
        for (int id : steps) findViewById(id).setVisibility(id == stepId ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the rows for the dynamic lists. Sizes are given in sp and multiplied by CARE_SCALE
     * when care mode is on, because scaleText only reaches views that exist when care mode is
     * toggled; 16 sp becomes 20.8 sp. The padding values are in pixels.
     */
    private TextView text(CharSequence value, int sp, int colorRes) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, careMode ? sp * CARE_SCALE : sp);
        view.setTextColor(getResources().getColor(colorRes));
        view.setPadding(8, 6, 8, 6);
        return view;
    }

    // ----- care mode -----

    private void toggleCare() {
        // The flag flips first so the factor matches the new mode. Scaling multiplies the current
        // sizes, so on then off gives 1.3 × (1/1.3) and returns to the old size up to float
        // rounding.
        careMode = !careMode;
        scaleText(findViewById(R.id.content), careMode ? CARE_SCALE : 1f / CARE_SCALE);
        ((TextView) findViewById(R.id.care_button)).setText(careMode ? R.string.standard_mode : R.string.care_mode);
    }

    /**
     * Walks the tree depth first and multiplies each TextView's size, which getTextSize reports in
     * pixels, hence COMPLEX_UNIT_PX. Buttons, edit boxes and switches extend TextView and are
     * scaled too. A TextView is never descended into.
     */
    private void scaleText(View view, float factor) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * factor);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) scaleText(group.getChildAt(i), factor);
        }
    }

    // ----- locate the origin -----

    private void locate() {
        // Runtime permissions exist from API 23; older devices go straight to requestFix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ReminderApi.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Refused before: the label says the origin can also be picked by hand.
            if (ReminderApi.shouldShowRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ((TextView) findViewById(R.id.origin_label)).setText(R.string.label_origin_manual);
            }
            // Asks for fine and coarse location together and returns without waiting. The answer
            // comes back in onRequestPermissionsResult under REQUEST_LOCATION, which calls
            // requestFix when the first result is granted.
            ReminderApi.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        requestFix();
    }

    @SuppressWarnings("MissingPermission")
    private void requestFix() {
        if (locationManager == null) {
            toast(R.string.toast_location_failed);
            return;
        }
        // GPS is tried before network. The first enabled provider with a cached last-known
        // location gives an immediate fix; otherwise the first enabled provider is kept for live
        // updates. For example, GPS on with no cache and network on with a cache uses the
        // network's cached fix at once.
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        String enabled = null;
        for (String provider : providers) {
            if (!locationManager.isProviderEnabled(provider)) continue;
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                onFix(last);
                return;
            }
            if (enabled == null) enabled = provider;
        }
        // With neither provider enabled, nothing is registered and no timeout is posted.
        if (enabled == null) {
            toast(R.string.toast_location_failed);
            return;
        }
        // The listener removes itself and the timeout on its first update, so each request yields
        // at most one fix.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                stopLocating();
                onFix(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Zero minimum time and distance ask for the first update as soon as possible. Delivery on
        // the main looper lets onFix touch views directly.
        locationManager.requestLocationUpdates(enabled, 0L, 0f, locationListener, Looper.getMainLooper());
        handler.postDelayed(locationTimeout, LOCATION_TIMEOUT_MS);
    }

    /**
     * Can be called with nothing pending: removing a callback that is not posted does nothing, and
     * the listener is only removed when one is set.
     */
    private void stopLocating() {
        handler.removeCallbacks(locationTimeout);
        if (locationListener != null && locationManager != null) locationManager.removeUpdates(locationListener);
        locationListener = null;
    }

    private void onFix(Location location) {
        // Planner.nearestStation takes longitude before latitude, then the fix's accuracy in
        // metres. A null result is reported as a failed fix and leaves the origin as it was.
        Planner.Item nearest = Planner.nearestStation(location.getLongitude(), location.getLatitude(), location.getAccuracy());
        if (nearest == null) {
            toast(R.string.toast_location_failed);
            return;
        }
        setOrigin(nearest, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read; for the location request that is fine location, the first
        // permission asked for. An empty result array, which the platform gives when the request
        // is interrupted, counts as refused.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_LOCATION) {
            if (granted) {
                requestFix();
            } else {
                toast(R.string.toast_location_denied);
            }
        } else if (requestCode == REQUEST_NOTIFICATIONS) {
            if (granted) {
                // The switch is already on from the user's tap, so only the alarm needs arming.
                armReminder();
            } else {
                toast(R.string.toast_notice_off);
                // Going through setSwitch turns the switch off without running reminderListener
                // again.
                setSwitch(false);
            }
        }
    }

    private void setOrigin(Planner.Item item, boolean located) {
        // Records where the origin came from and rewrites the origin card. A NaN distance leaves
        // the distance line empty; otherwise the line shows the formatted distance and, for an
        // item marked ambiguous, a note that other stations are near. The departure time is
        // stamped at the moment of picking, not of planning.
        origin = item;
        originLocated = located;
        ((TextView) findViewById(R.id.origin_name)).setText(item.name + " · " + item.lineName);
        ((TextView) findViewById(R.id.origin_nearest)).setText(Double.isNaN(item.distance) ? ""
                : "距您约 " + Timetable.formatDistance(item.distance) + (item.ambiguous ? "（附近还有其他车站）" : ""));
        ((TextView) findViewById(R.id.origin_time)).setText("出发时间 " + clockText(System.currentTimeMillis()));
        ((TextView) findViewById(R.id.origin_label)).setText(located ? R.string.label_origin_located : R.string.label_origin_manual_selected);
        ((TextView) findViewById(R.id.location_status)).setText(located ? R.string.status_ready : R.string.label_origin_manual);
    }

    // ----- pick the origin by hand -----

    private void showOriginSheet() {
        // Labels are built in catalog order, so the index the dialog hands back picks the same
        // entry from items. Manual picks are stored with located false.
        final List<Planner.Item> items = Planner.originCatalog();
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); i++) labels[i] = items.get(i).name + " · " + items.get(i).lineName;
        new AlertDialog.Builder(this)
                .setTitle(R.string.sheet_origin_title)
                .setItems(labels, (dialog, which) -> setOrigin(items.get(which), false))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    // ----- navigate to the origin -----

    private void navigateToOrigin() {
        if (origin == null) {
            toast(R.string.toast_pick_origin);
            return;
        }
        // Latitude comes first in the geo: URI, and the same point is repeated as a query labelled
        // with the encoded station name. For latitude 29.612395 and longitude 106.232617 it starts
        // "geo:29.612395,106.232617?q=29.612395,106.232617(".
        String at = origin.lat + "," + origin.lng;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + at + "?q=" + at + "(" + Uri.encode(origin.name) + ")"));
        // When no installed app handles the intent, a toast explains it instead of startActivity
        // failing with ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) == null) {
            toast(R.string.toast_no_map);
            return;
        }
        startActivity(intent);
    }

    // ----- find the destination -----

    private void filterDestinations() {
        // The query is trimmed and lower-cased with Locale.ROOT so the result does not depend on
        // the device language. It is then matched as a substring of each item's search text, so an
        // empty query matches every item. All rows are rebuilt on each call.
        String query = ((EditText) findViewById(R.id.dest_input)).getText().toString().trim().toLowerCase(Locale.ROOT);
        LinearLayout results = findViewById(R.id.dest_results);
        results.removeAllViews();
        for (final Planner.Item item : Planner.destinationCatalog()) {
            if (!item.search.contains(query)) continue;
            // The highlight compares keys, so a destination kept from an earlier call still
            // matches its freshly built row.
            boolean picked = destination != null && destination.key.equals(item.key);
            TextView row = text(item.name + " · " + item.lineName, 16, picked ? R.color.card : R.color.text);
            row.setBackgroundResource(picked ? R.drawable.bg_chip_on : R.drawable.bg_chip_off);
            // A tap stores the item and rebuilds the list, so the highlight moves to it at once.
            row.setOnClickListener(v -> {
                destination = item;
                filterDestinations();
            });
            results.addView(row);
        }
        findViewById(R.id.dest_empty).setVisibility(results.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    // ----- plan the trip -----

    private void confirm() {
        // Without an origin the user gets a toast; without a destination the tap does nothing and
        // the step does not change.
        if (origin == null) {
            toast(R.string.toast_pick_origin);
            return;
        }
        if (destination == null) return;
        long now = System.currentTimeMillis();
        String note = null;
        // A located origin lets Planner.planFromPosition start from a different station near the
        // origin item's coordinates. When that station's key differs from the chosen origin, a
        // note names the station the plan starts from. A hand-picked origin is planned from
        // exactly that item.
        if (originLocated) {
            Planner.Picked picked = Planner.planFromPosition(origin.lng, origin.lat, origin.accuracy, destination, now);
            plan = picked.plan;
            if (picked.origin != null && !picked.origin.key.equals(origin.key)) {
                note = "已改从附近的 " + picked.origin.name + "（" + picked.origin.lineName + "）出发";
            }
        } else {
            plan = Planner.planUnified(origin, destination, now);
        }
        showPlan(note);
        showStep(R.id.step_confirm);
    }

    private void showPlan(String note) {
        LinearLayout chain = findViewById(R.id.chain);
        LinearLayout estimate = findViewById(R.id.estimate_container);
        LinearLayout minutes = findViewById(R.id.minute_row);
        TextView bitongNext = findViewById(R.id.bitong_next);
        // Everything from a previous plan is cleared first, so confirming again does not stack
        // rows.
        chain.removeAllViews();
        estimate.removeAllViews();
        minutes.removeAllViews();
        bitongNext.setText("");
        bitongNext.setVisibility(View.GONE);
        // The switch is reset without running reminderListener, so this does not cancel an alarm
        // already set for an earlier plan.
        setSwitch(false);
        if (note != null) estimate.addView(text(note, 14, R.color.warn));
        // Only status "ok" enables starting a trip and the reminder. Any other status shows
        // statusText in the error colour and draws nothing else.
        boolean ok = "ok".equals(plan.status);
        findViewById(R.id.start_trip).setEnabled(ok);
        reminderSwitch.setEnabled(ok);
        if (!ok) {
            estimate.addView(text(statusText(plan), 16, R.color.err));
            return;
        }
        for (Planner.Chain item : plan.chainItems) {
            if ("line".equals(item.type)) {
                TextView chip = text(item.name, 15, R.color.card);
                chip.setBackgroundResource(R.drawable.bg_line_chip);
                // mutate gives this chip its own drawable state, so the tint does not spread to
                // other views using bg_line_chip. Color.parseColor throws IllegalArgumentException
                // on a colour string it cannot read.
                chip.getBackground().mutate().setTint(Color.parseColor(item.color));
                chain.addView(chip);
            } else {
                chain.addView(text(item.label, 13, R.color.text2));
            }
        }
        // One summary row, then two rows per display leg, so with n legs the container holds 1 +
        // 2n children, or 2 + 2n when a note came first.
        estimate.addView(text(plan.fromTime + " 出发 → " + plan.toTime + " 到达 " + plan.destName, 16, R.color.text));
        for (Planner.DisplayLeg leg : plan.displayLegs) {
            estimate.addView(text(leg.indexText + " " + leg.title, 15, R.color.text));
            estimate.addView(text(leg.sub, 13, R.color.text2));
        }
        if (!plan.hasBitong) return;
        bitongNext.setText(plan.bitongSummary);
        bitongNext.setVisibility(View.VISIBLE);
        // The loop keeps the last leg of kind "bitong". The code expects hasBitong to mean at
        // least one such leg exists, since bitong is used below without a null check.
        Planner.Leg bitong = null;
        for (Planner.Leg leg : plan.legs) {
            if ("bitong".equals(leg.kind)) bitong = leg;
        }
        // One chip per following train shows its departure over its gap text, highlighted when
        // active.
        for (Timetable.Following train : bitong.following) {
            TextView chip = text(train.fromTime + "\n" + train.gapText, 13, train.active ? R.color.card : R.color.text);
            chip.setBackgroundResource(train.active ? R.drawable.bg_chip_on : R.drawable.bg_chip_off);
            minutes.addView(chip);
        }
    }

    /**
     * Maps a plan status to the message on the confirm step. "ended" names the next first
     * departure and "at_destination" names the destination; any status not listed falls to the
     * generic message. It is static so the tests can call it.
     */
    static String statusText(Planner.Plan plan) {
        switch (plan.status) {
            case "ended":
                return "今日列车已收班，明日首班 " + plan.nextFirstFrom + " 发车";
            case "outside_service":
                return "当前不在运营时间内";
            case "no_route":
                return "没有找到可行的路线";
            case "at_destination":
                return "您已在 " + plan.destName + " 附近，无需乘车";
            default:
                return "出发站与目的地无法规划，请重新选择";
        }
    }

    // ----- start and end a trip -----

    private void startTrip() {
        // Only a plan with status "ok" can be started. The route shows the chosen origin's name
        // even when the plan started from another nearby station.
        if (plan == null || !"ok".equals(plan.status)) return;
        ((TextView) findViewById(R.id.active_route)).setText(origin.name + " → " + plan.destName);
        ((TextView) findViewById(R.id.active_time)).setText(plan.fromTime + " – " + plan.toTime);
        // The active card reflects the switch as it stands; later changes reach it through
        // reminderListener and setSwitch.
        updateActiveReminder();
        findViewById(R.id.active_card).setVisibility(View.VISIBLE);
    }

    private void endTrip() {
        // setSwitch does not run reminderListener, so the alarm and stored reminder are cancelled
        // explicitly. Origin, destination and plan stay as they were.
        setSwitch(false);
        cancelReminder();
        findViewById(R.id.active_card).setVisibility(View.GONE);
        showStep(R.id.step_origin);
    }

    private void updateActiveReminder() {
        ((TextView) findViewById(R.id.active_reminder)).setText(reminderSwitch.isChecked() ? "到站提醒：已开启" : "到站提醒：未开启");
    }

    // ----- arrival reminder -----

    private final CompoundButton.OnCheckedChangeListener reminderListener = (button, checked) -> {
        // Turning the switch on from API 33 without notification permission only asks for it.
        // Arming then waits for onRequestPermissionsResult, which either arms or turns the switch
        // back off.
        if (!checked) {
            cancelReminder();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ReminderApi.checkPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ReminderApi.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATIONS);
        } else {
            armReminder();
        }
        // Runs for every change, so the active card follows the switch even while the permission
        // question is open.
        updateActiveReminder();
    };

    /**
     * The listener is detached around setChecked, so a change made by code neither arms nor
     * cancels an alarm. The active card is refreshed afterwards.
     */
    private void setSwitch(boolean checked) {
        reminderSwitch.setOnCheckedChangeListener(null);
        reminderSwitch.setChecked(checked);
        reminderSwitch.setOnCheckedChangeListener(reminderListener);
        updateActiveReminder();
    }

    private void armReminder() {
        // From API 26 notifications need a channel; it is created on each arming with the
        // receiver's channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notifications = getSystemService(NotificationManager.class);
            notifications.createNotificationChannel(ReminderApi.newNotificationChannel(
                    ReminderReceiver.CHANNEL_ID, "到站提醒", NotificationManager.IMPORTANCE_HIGH));
        }
        // Decided before scheduling, because scheduleReminder reads the flag to choose the alarm
        // call. A past trigger turns the switch back off with a toast.
        reminderInexact = !canScheduleExact();
        if (!scheduleReminder()) {
            toast(R.string.toast_reminder_late);
            setSwitch(false);
            return;
        }
        toast(reminderInexact ? R.string.toast_reminder_inexact : R.string.toast_reminder_scheduled);
    }

    /**
     * Exact alarms need no grant before API 31; from there on, AlarmManager reports whether this
     * app may set them.
     */
    private boolean canScheduleExact() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms();
    }

    private PendingIntent reminderIntent(String title, String body) {
        // Every call uses the same receiver, action and request code, so scheduling and cancelling
        // address the same PendingIntent. Extras take no part in PendingIntent matching, which
        // lets cancelReminder pass null and build one without them.
        Intent intent = new Intent(this, ReminderReceiver.class).setAction(ReminderReceiver.ACTION_SHOW_REMINDER);
        if (title != null) intent.putExtra(ReminderReceiver.EXTRA_TITLE, title).putExtra(ReminderReceiver.EXTRA_BODY, body);
        return PendingIntent.getBroadcast(this, ReminderReceiver.REQUEST_CODE, intent, ReminderReceiver.pendingIntentFlags());
    }

    /**
     * Sets the alarm and stores the reminder; false when the trigger is already past.
     */
    private boolean scheduleReminder() {
        // The trigger is arriveAt minus three minutes, so an arrival at 10:40:00 gives 10:37:00.
        // If the clock already reads 10:37:00 or later, nothing is scheduled and false comes back.
        long trigger = plan.arriveAt - REMINDER_LEAD_MS;
        if (trigger <= System.currentTimeMillis()) return false;
        String title = "即将到达 " + plan.destName;
        String body = "预计 " + plan.toTime + " 到达 " + plan.destName + "，请提前做好下车准备。";
        PendingIntent pending = reminderIntent(title, body);
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // reminderInexact is only set when canScheduleExact is false, which happens only from API
        // 31, so setAndAllowWhileIdle is never reached on older devices. Exact alarms use the
        // idle-allowing call from API 23 and setExact before it.
        if (reminderInexact) {
            alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, pending);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, pending);
        } else {
            alarms.setExact(AlarmManager.RTC_WAKEUP, trigger, pending);
        }
        // Trigger, title and body are stored under ReminderReceiver's preference keys, and
        // cancelReminder removes the same three. apply writes in the background and reports no
        // failure.
        getSharedPreferences(ReminderReceiver.PREFS_NAME, MODE_PRIVATE).edit()
                .putLong(ReminderReceiver.KEY_TRIGGER, trigger)
                .putString(ReminderReceiver.KEY_TITLE, title)
                .putString(ReminderReceiver.KEY_BODY, body)
                .apply();
        return true;
    }

    private void cancelReminder() {
        // Clearing the flag keeps onResume from rescheduling a reminder that was switched off. The
        // alarm is cancelled through a PendingIntent that matches the scheduled one.
        reminderInexact = false;
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(reminderIntent(null, null));
        SharedPreferences prefs = getSharedPreferences(ReminderReceiver.PREFS_NAME, MODE_PRIVATE);
        prefs.edit().remove(ReminderReceiver.KEY_TRIGGER).remove(ReminderReceiver.KEY_TITLE).remove(ReminderReceiver.KEY_BODY).apply();
    }
}
