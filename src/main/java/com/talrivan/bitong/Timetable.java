/*
 * Builds a fixed-interval timetable from origin departures and each station's per-direction minute
 * offset in RailData.BITONG. buildResult takes the direction from the order of the two station
 * indices. It then finds the first train leaving the boarding station at or after the current
 * local time-of-day and fills a Result with times, countdown, ride length, stops in between and up
 * to five upcoming trains. Helpers format clock times, countdowns and great-circle distances.
 */
package com.talrivan.bitong;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

final class Timetable {
    /**
     * All times are minutes since local midnight.
     */
    static final int FIRST_DEPART = 370; // 06:10
    static final int LAST_DEPART = 1290; // 21:30
    static final int INTERVAL_MIN = 18;
    static final int BISHAN_INDEX = 8;

    private Timetable() {}

    static String pad(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    static String minToHHmm(int totalMinutes) {
        // Double modulo wraps any value into 0..1439, so -10 gives 1430 ("23:50") and 1500 gives
        // 60 ("01:00").
        int normalized = ((totalMinutes % 1440) + 1440) % 1440;
        return pad(normalized / 60) + ":" + pad(normalized % 60);
    }

    static int[] originDepartures() {
        List<Integer> list = new ArrayList<>();
        // The loop yields 370, 388, … 1288 (52 values); 1288 is not 1290, so 21:30 is appended,
        // giving 53 departures with the last two only 2 minutes apart.
        for (int m = FIRST_DEPART; m < LAST_DEPART; m += INTERVAL_MIN) list.add(m);
        if (list.get(list.size() - 1) != LAST_DEPART) list.add(LAST_DEPART);
        int[] out = new int[list.size()];
        for (int i = 0; i < list.size(); i++) out[i] = list.get(i);
        return out;
    }

    static String countdownText(int diffSec) {
        if (diffSec <= 0) return "正在发车";
        if (diffSec < 60) return "还有 " + diffSec + " 秒 · 即将发车";
        // Minutes are rounded up, so 61 seconds shows as 2 minutes.
        return "还有 " + (int) Math.ceil(diffSec / 60.0) + " 分钟发车";
    }

    static Result buildResult(int fromIdx, int toIdx, long nowMillis) {
        Result r = new Result();
        // Same, out-of-range or disabled stations leave the Result at its "invalid" defaults.
        if (fromIdx == toIdx || fromIdx < 0 || fromIdx >= RailData.BITONG.length
                || toIdx < 0 || toIdx >= RailData.BITONG.length) return r;
        if (RailData.BITONG[fromIdx].disabled || RailData.BITONG[toIdx].disabled) return r;

        boolean down = fromIdx < toIdx;
        int fromOff = down ? RailData.BITONG[fromIdx].downOffset : RailData.BITONG[fromIdx].upOffset;
        int toOff = down ? RailData.BITONG[toIdx].downOffset : RailData.BITONG[toIdx].upOffset;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(nowMillis);
        // Only the time of day is used, with no date; after the last train the result is "ended"
        // until midnight.
        int nowSec = calendar.get(Calendar.HOUR_OF_DAY) * 3600
                + calendar.get(Calendar.MINUTE) * 60
                + calendar.get(Calendar.SECOND);
        int[] origin = originDepartures();
        int nextIdx = -1;
        for (int idx = 0; idx < origin.length; idx++) {
            int startMin = origin[idx] + fromOff;
            // The comparison is in seconds, so at 06:10:00 the 06:10 train still counts, but from
            // 06:10:01 the next one is chosen.
            if (startMin * 60 >= nowSec) {
                nextIdx = idx;
                break;
            }
        }

        r.down = down;
        if (nextIdx < 0) {
            r.status = "ended";
            // When no train is left, this reports the first train of the following day from the
            // boarding station.
            r.nextFirstFrom = minToHHmm(origin[0] + fromOff);
            return r;
        }

        r.status = "ok";
        r.fromStation = RailData.BITONG[fromIdx].name;
        r.toStation = RailData.BITONG[toIdx].name;

        int departOrigin = origin[nextIdx];
        int trainDepart = departOrigin + fromOff;
        r.fromTime = minToHHmm(trainDepart);
        r.toTime = minToHHmm(departOrigin + toOff);
        r.countdown = countdownText(trainDepart * 60 - nowSec);
        r.travelMin = Math.abs(toOff - fromOff);
        // Stops counts every index strictly between the two stations, including disabled ones;
        // adjacent stations give 0.
        r.stops = Math.max(0, Math.abs(toIdx - fromIdx) - 1);

        // The list shows the next train plus up to four after it, cut short near the end of the
        // day.
        int showCount = Math.min(origin.length, nextIdx + 5);
        for (int i = nextIdx; i < showCount; i++) {
            int depart = origin[i];
            int startMin = depart + fromOff;
            // The wait is rounded up to whole minutes; only a train leaving this exact second
            // gives 0 and the "about to depart" text.
            int wait = (int) Math.ceil(((startMin * 60) - nowSec) / 60.0);
            r.following.add(new Following(minToHHmm(startMin), minToHHmm(depart + toOff),
                    wait <= 0 ? "即将发车" : wait + " 分后", i == nextIdx));
        }
        return r;
    }

    static double haversine(double lng1, double lat1, double lng2, double lat2) {
        double p = Math.PI / 180;
        double halfLat = (lat2 - lat1) * p / 2.0;
        double halfLng = (lng2 - lng1) * p / 2.0;
        double a = Math.sin(halfLat) * Math.sin(halfLat)
                + Math.cos(lat1 * p) * Math.cos(lat2 * p) * Math.sin(halfLng) * Math.sin(halfLng);
        // Longitude comes first in the arguments. 12742000 m is twice a 6371 km Earth radius, so
        // atan2 times the diameter equals 2R·asin(√a).
        return Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a)) * 12742000.0;
    }

    static String formatDistance(double meters) {
        // The test runs before rounding, so 999.6 m prints as "1000 米". Locale.US keeps a dot
        // separator, so 1534 m prints as "1.5".
        return meters < 1000 ? Math.round(meters) + " 米"
                : String.format(Locale.US, "%.1f", meters / 1000) + " 公里";
    }

    /**
     * One row of the upcoming-trains list; active marks the train that buildResult picked as next.
     */
    static final class Following {
        final String fromTime;
        final String toTime;
        final String gapText;
        final boolean active;

        Following(String fromTime, String toTime, String gapText, boolean active) {
            this.fromTime = fromTime;
            this.toTime = toTime;
            this.gapText = gapText;
            this.active = active;
        }
    }

    static final class Result {
        String status = "invalid";
        boolean down;
        String fromStation = "";
        String toStation = "";
        String fromTime = "";
        String toTime = "";
        String countdown = "";
        /**
         * Set only for "ended"; the station, time and count fields are filled only for "ok".
         */
        String nextFirstFrom;
        int travelMin;
        int stops;
        final List<Following> following = new ArrayList<>();
    }
}
