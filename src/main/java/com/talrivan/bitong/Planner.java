package com.talrivan.bitong;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Planner {
    /**
     * Bitong station index used as the bitong end of every Bishan transfer, in the same index
     * space as Item.index for bitong items.
     */
    static final int BISHAN_BITONG_INDEX = 8;
    /**
     * Computed once when Planner is initialized, so Metro's line data must be loadable by then;
     * this is the metro end of every Bishan transfer.
     */
    static final int BISHAN_METRO_INDEX = findBishanOnLine1();
    /**
     * Walk added between arriving on one network and departing on the other; bitong legs also
     * carry it as their transferMinutes.
     */
    static final int TRANSFER_MINUTES = 4;

    private Planner() {
    }

    /**
     * On "ok", leg and arriveAt are set; otherwise only status and nextFirstFrom are set, both
     * copied from the timetable result.
     */
    private static final class BitongOutcome {
        String status;
        Leg leg;
        long arriveAt;
        String nextFirstFrom;
    }

    /**
     * legs stays empty when the trip fails, or when the rider already stands at Bishan and needs
     * no metro ride.
     */
    private static final class MetroOutcome {
        String status;
        List<Leg> legs = new ArrayList<>();
        long arriveAt;
    }

    /**
     * key is "bitong|index" or "line|index". Only listNearest fills distance, so catalog items
     * keep NaN, and only the catalog builders fill search.
     */
    static final class Item {
        String network;
        String line;
        int index;
        String name;
        String lineName;
        String key;
        double lng;
        double lat;
        double distance = Double.NaN;
        double accuracy;
        boolean ambiguous;
        String search = "";
    }

    /**
     * kind is "bitong" or "metro"; finish shows transferMinutes on the transfer row it places
     * before this leg.
     */
    static final class Leg {
        String kind;
        String lineKey;
        String lineName;
        String color;
        String fromName;
        String toName;
        String fromTime;
        String toTime;
        int minutes;
        int transferMinutes;
        /**
         * Filled only for bitong legs; finish lists the fromTime of entries 1 to 3.
         */
        final List<Timetable.Following> following = new ArrayList<>();
    }

    /**
     * "transfer" items carry a label and "line" items carry a name and color; key matches the
     * DisplayLeg built in the same step of finish.
     */
    static final class Chain {
        String type;
        String key;
        String label;
        String name;
        String color;
    }

    static final class DisplayLeg {
        String key;
        String indexText;
        String title;
        String sub;
    }

    /**
     * Stays "invalid" with empty lists when the inputs are rejected or no leg remains; fail sets
     * other statuses and nextFirstFrom.
     */
    static final class Plan {
        String status = "invalid";
        final List<Leg> legs = new ArrayList<>();
        final List<Chain> chainItems = new ArrayList<>();
        final List<DisplayLeg> displayLegs = new ArrayList<>();
        String destName = "";
        String fromTime = "";
        String toTime = "";
        long arriveAt;
        boolean hasBitong;
        String bitongNextText = "";
        String bitongSummary = "";
        String followingText = "";
        int followingCount;
        String nextFirstFrom;
    }

    static final class Picked {
        Item origin;
        Plan plan;
    }

    // Index of Bishan on metro line 1; falls back to the last station when not found.
    private static int findBishanOnLine1() {
        RailData.Line line1 = Metro.getLine("1");
        if (line1 == null) return 0;
        for (int i = 0; i < line1.stations.length; i++) {
            if ("璧山".equals(line1.stations[i].name)) return i;
        }
        return line1.stations.length - 1;
    }

    /**
     * Formats as HH:mm in the device's default time zone, padding hour and minute through
     * Timetable.pad.
     */
    private static String clock(long ms) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ms);
        return Timetable.pad(cal.get(Calendar.HOUR_OF_DAY)) + ":" + Timetable.pad(cal.get(Calendar.MINUTE));
    }

    /**
     * Chooses the metro schedule: Saturday and Sunday map to "holiday" and the other days to
     * "weekday", with no calendar of public holidays.
     */
    private static String dayType(long ms) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ms);
        int dow = cal.get(Calendar.DAY_OF_WEEK);
        return dow == Calendar.SATURDAY || dow == Calendar.SUNDAY ? "holiday" : "weekday";
    }

    // Arrival plus the transfer walk, truncated to the whole minute.
    private static long transferTime(long arriveAt) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(arriveAt + TRANSFER_MINUTES * 60000L);
        // Example: an arrival at 08:17:40 becomes 08:21:40 and is then truncated to 08:21:00.
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Puts an "H:mm" text on the date of base. A null text, a text without exactly one colon, or
     * non-numeric parts return base unchanged. Both numbers are parsed before any field is set, so
     * a bad minute also leaves the hour untouched.
     */
    private static long clockOn(long base, String clockText) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(base);
        if (clockText == null) return cal.getTimeInMillis();
        String[] parsed = clockText.split(":");
        if (parsed.length != 2) return cal.getTimeInMillis();
        try {
            int hour = Integer.parseInt(parsed[0]);
            int minute = Integer.parseInt(parsed[1]);
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        } catch (NumberFormatException ignored) {
        }
        return cal.getTimeInMillis();
    }

    /**
     * Wraps Timetable.buildResult into a bitong Leg; a non-ok status is passed through together
     * with nextFirstFrom, so the caller can report it.
     */
    private static BitongOutcome bitongLeg(int fromIndex, int toIndex, long arriveMs) {
        BitongOutcome out = new BitongOutcome();
        Timetable.Result r = Timetable.buildResult(fromIndex, toIndex, arriveMs);
        if (!"ok".equals(r.status)) {
            out.status = r.status;
            out.nextFirstFrom = r.nextFirstFrom;
            return out;
        }
        Leg leg = new Leg();
        leg.kind = "bitong";
        leg.lineKey = "bitong";
        leg.lineName = "璧铜线";
        leg.color = "#155eef";
        leg.fromName = r.fromStation;
        leg.toName = r.toStation;
        leg.fromTime = r.fromTime;
        leg.toTime = r.toTime;
        leg.minutes = r.travelMin;
        leg.transferMinutes = TRANSFER_MINUTES;
        leg.following.addAll(r.following);
        out.status = "ok";
        out.leg = leg;
        // Arrival is rebuilt from the "H:mm" text on the date of arriveMs, so any seconds are
        // dropped.
        out.arriveAt = clockOn(arriveMs, r.toTime);
        return out;
    }

    /**
     * Only arrival times come from Metro.planTrip; each departure is derived from the arrival and
     * the leg's minutes. The schedule follows the weekday of arriveMs.
     */
    private static MetroOutcome metroLegs(String fromLine, int fromIndex, String toLine, int toIndex, long arriveMs) {
        MetroOutcome out = new MetroOutcome();
        Metro.Trip trip = Metro.planTrip(fromLine, fromIndex, toLine, toIndex, arriveMs, dayType(arriveMs));
        if (!"ok".equals(trip.status)) {
            out.status = trip.status;
            return out;
        }
        for (Metro.Leg raw : trip.legs) {
            long legArrive = raw.arrivalAt;
            // Example: an arrival at 09:00:00 with minMinutes 12.5 gives a departure of 08:47:30,
            // shown as 08:47, and minutes rounds to 13.
            long legDepart = legArrive - Math.round(raw.minMinutes * 60000.0);
            RailData.Line line = Metro.getLine(raw.line);
            Leg leg = new Leg();
            leg.kind = "metro";
            leg.lineKey = raw.line;
            leg.lineName = raw.lineName;
            // A line with no data falls back to the same blue used for the bitong line.
            leg.color = line == null ? "#155eef" : line.color;
            leg.fromName = raw.fromStation;
            leg.toName = raw.toStation;
            leg.fromTime = clock(legDepart);
            leg.toTime = clock(legArrive);
            leg.minutes = (int) Math.round(raw.minMinutes);
            leg.transferMinutes = raw.transferMinutes;
            out.legs.add(leg);
        }
        out.status = "ok";
        out.arriveAt = trip.arrivalAt;
        return out;
    }

    /**
     * Keeps the destination name so a failed plan can still say where the trip was going.
     */
    private static Plan fail(String status, String nextFirstFrom, Item dest) {
        Plan p = new Plan();
        p.status = status;
        p.destName = dest == null ? "" : dest.name;
        p.nextFirstFrom = nextFirstFrom;
        return p;
    }

    /**
     * Expects legs in travel order; lastArrive is taken as given and is not recomputed from the
     * legs.
     */
    private static Plan finish(List<Leg> raw, long lastArrive) {
        List<Leg> legs = new ArrayList<>();
        for (Leg leg : raw) {
            // Drops null legs and rides that start and end at the same station name, so an empty
            // hop adds no row.
            if (leg != null && !leg.fromName.equals(leg.toName)) legs.add(leg);
        }
        // When no leg is left to ride, the result is the default "invalid" plan.
        if (legs.isEmpty()) return new Plan();

        Plan p = new Plan();
        p.status = "ok";
        p.arriveAt = lastArrive;

        // Each leg after the first is preceded by a transfer entry, so n legs give 2n-1 display
        // rows numbered in order. Key "t"+i pairs a transfer chain item with its row, and "l"+i
        // pairs a line item with its row.
        for (int i = 0; i < legs.size(); i++) {
            Leg leg = legs.get(i);
            if (i > 0) {
                Leg prev = legs.get(i - 1);
                String key = "t" + i;
                boolean touchesBitong = "bitong".equals(leg.kind) || "bitong".equals(prev.kind);
                Chain transfer = new Chain();
                transfer.type = "transfer";
                transfer.key = key;
                // When the bitong line is on either side, the label puts the previous leg's
                // arrival time before the station; metro-to-metro changes show the station only.
                transfer.label = touchesBitong ? prev.toTime + " 到" + leg.fromName : leg.fromName;
                p.chainItems.add(transfer);

                DisplayLeg transferDisplay = new DisplayLeg();
                transferDisplay.key = key;
                // circled has eight symbols, so any row past the eighth gets an empty index.
                transferDisplay.indexText = circled(p.displayLegs.size());
                transferDisplay.title = leg.fromName + "站内换乘";
                transferDisplay.sub = "约 " + leg.transferMinutes + " 分钟";
                p.displayLegs.add(transferDisplay);
            }
            Chain line = new Chain();
            line.type = "line";
            line.key = "l" + i;
            line.name = leg.lineName;
            line.color = leg.color;
            p.chainItems.add(line);

            DisplayLeg main = new DisplayLeg();
            main.key = "l" + i;
            main.indexText = circled(p.displayLegs.size());
            main.title = leg.lineName + " · " + leg.fromName + " → " + leg.toName;
            main.sub = leg.fromTime + "–" + leg.toTime + "（约 " + leg.minutes + " 分钟）";
            p.displayLegs.add(main);
        }

        // Last bitong leg decides the departure and following-train texts.
        Leg bitong = null;
        for (int i = legs.size() - 1; i >= 0; i--) {
            if ("bitong".equals(legs.get(i).kind)) {
                bitong = legs.get(i);
                break;
            }
        }
        List<String> following = new ArrayList<>();
        if (bitong != null) {
            // Entry 0 is skipped and at most three departures are listed; for example, six entries
            // give entries 1, 2 and 3.
            int limit = Math.min(bitong.following.size(), 4);
            for (int i = 1; i < limit; i++) {
                following.add(bitong.following.get(i).fromTime);
            }
        }
        String followingText = join(following, "、");
        String bitongNextText = bitong == null ? "" : "下一班 " + bitong.fromTime + " 发车";
        // The first and last kept legs set the overall departure time, arrival time and
        // destination name.
        p.destName = legs.get(legs.size() - 1).toName;
        p.fromTime = legs.get(0).fromTime;
        p.toTime = legs.get(legs.size() - 1).toTime;
        p.legs.addAll(legs);
        p.hasBitong = bitong != null;
        p.bitongNextText = bitongNextText;
        p.bitongSummary = bitongNextText + (followingText.isEmpty() ? "" : " · 后续 " + followingText);
        p.followingText = followingText;
        p.followingCount = following.size();
        return p;
    }

    private static final String[] CIRCLED = {"①", "②", "③", "④", "⑤", "⑥", "⑦", "⑧"};

    /**
     * Index 0 maps to the first symbol; a negative or out-of-range index gives "".
     */
    private static String circled(int index) {
        return index >= 0 && index < CIRCLED.length ? CIRCLED[index] : "";
    }

    private static String join(List<String> values, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) sb.append(sep);
            sb.append(values.get(i));
        }
        return sb.toString();
    }

    /**
     * Returns an "invalid" plan for missing items or networks, and for equal station names even on
     * different lines. The three branches below handle the pairs that involve the bitong line;
     * every other pair goes to the metro planner.
     */
    static Plan planUnified(Item fromItem, Item toItem, long arriveMs) {
        if (fromItem == null || toItem == null || fromItem.network == null || toItem.network == null || fromItem.name.equals(toItem.name)) {
            return new Plan();
        }

        if ("bitong".equals(fromItem.network) && "bitong".equals(toItem.network)) {
            BitongOutcome b = bitongLeg(fromItem.index, toItem.index, arriveMs);
            if (!"ok".equals(b.status)) return fail(b.status, b.nextFirstFrom, toItem);
            List<Leg> legs = new ArrayList<>();
            legs.add(b.leg);
            return finish(legs, b.arriveAt);
        }

        if ("metro".equals(fromItem.network) && "bitong".equals(toItem.network)) {
            MetroOutcome m;
            if ("1".equals(fromItem.line) && fromItem.index == BISHAN_METRO_INDEX) {
                m = new MetroOutcome();
                m.status = "ok";
                m.arriveAt = arriveMs;
            } else {
                m = metroLegs(fromItem.line, fromItem.index, "1", BISHAN_METRO_INDEX, arriveMs);
                if (!"ok".equals(m.status)) return fail(m.status, null, toItem);
            }
            // The bitong search starts at the metro arrival plus the walk, truncated to the
            // minute.
            BitongOutcome b = bitongLeg(BISHAN_BITONG_INDEX, toItem.index, transferTime(m.arriveAt));
            if (!"ok".equals(b.status)) return fail(b.status, b.nextFirstFrom, toItem);
            List<Leg> legs = new ArrayList<>(m.legs);
            legs.add(b.leg);
            return finish(legs, b.arriveAt);
        }

        if ("bitong".equals(fromItem.network) && "metro".equals(toItem.network)) {
            List<Leg> prefix = new ArrayList<>();
            long cursor = arriveMs;
            // A start at the bitong Bishan station skips the first ride, and cursor stays at
            // arriveMs.
            if (fromItem.index != BISHAN_BITONG_INDEX) {
                BitongOutcome b = bitongLeg(fromItem.index, BISHAN_BITONG_INDEX, arriveMs);
                if (!"ok".equals(b.status)) return fail(b.status, b.nextFirstFrom, toItem);
                prefix.add(b.leg);
                cursor = b.arriveAt;
            }

            MetroOutcome m;
            if ("1".equals(toItem.line) && toItem.index == BISHAN_METRO_INDEX) {
                m = new MetroOutcome();
                m.status = "ok";
                m.arriveAt = cursor;
            } else {
                // The metro search starts at the bitong arrival plus the walk; with no bitong
                // ride, the walk is still added to arriveMs.
                m = metroLegs("1", BISHAN_METRO_INDEX, toItem.line, toItem.index, transferTime(cursor));
                if (!"ok".equals(m.status)) return fail(m.status, null, toItem);
                // Only after a bitong ride does the first metro leg take the fixed walk as its
                // transfer minutes, replacing Metro's value, so its row matches the time
                // transferTime added.
                if (!prefix.isEmpty() && !m.legs.isEmpty()) m.legs.get(0).transferMinutes = TRANSFER_MINUTES;
            }
            List<Leg> legs = new ArrayList<>(prefix);
            legs.addAll(m.legs);
            return finish(legs, m.arriveAt);
        }

        MetroOutcome m = metroLegs(fromItem.line, fromItem.index, toItem.line, toItem.index, arriveMs);
        if (!"ok".equals(m.status)) return fail(m.status, null, toItem);
        return finish(m.legs, m.arriveAt);
    }

    /**
     * A station listed on several lines yields one item per line. Sorting is stable, so items at
     * equal distances keep bitong items ahead of metro items.
     */
    private static List<Item> listNearest(double lng, double lat) {
        List<Item> result = new ArrayList<>();
        for (int i = 0; i < RailData.BITONG.length; i++) {
            RailData.BitongStation s = RailData.BITONG[i];
            if (s.disabled) continue;
            Item item = new Item();
            item.network = "bitong";
            item.line = "bitong";
            item.index = i;
            item.name = s.name;
            item.lineName = "璧铜线";
            item.key = "bitong|" + i;
            item.lng = s.lng;
            item.lat = s.lat;
            item.distance = Timetable.haversine(lng, lat, s.lng, s.lat);
            result.add(item);
        }
        String[] lines = {"1", "2", "5", "loop"};
        for (int li = 0; li < lines.length; li++) {
            String lineKey = lines[li];
            RailData.Line line = Metro.getLine(lineKey);
            if (line == null) continue;
            for (int i = 0; i < line.stations.length; i++) {
                RailData.Station s = line.stations[i];
                Item item = new Item();
                item.network = "metro";
                item.line = lineKey;
                item.index = i;
                item.name = s.name;
                item.lineName = line.name;
                item.key = lineKey + "|" + i;
                item.lng = s.lng;
                item.lat = s.lat;
                item.distance = Timetable.haversine(lng, lat, s.lng, s.lat);
                result.add(item);
            }
        }
        Collections.sort(result, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                return Double.compare(a.distance, b.distance);
            }
        });
        return result;
    }

    static Item nearestStation(double lng, double lat, double accuracy) {
        List<Item> list = listNearest(lng, lat);
        if (list.isEmpty()) return null;
        Item nearest = list.get(0);
        nearest.accuracy = accuracy;
        // Marked ambiguous when the runner-up's extra distance is below the larger of 150 and
        // accuracy. Example: distances of 200 and 300 with an accuracy of 80 give a gap of 100,
        // which is under 150, so the result is ambiguous.
        nearest.ambiguous = list.size() > 1 && (list.get(1).distance - nearest.distance) < Math.max(150, accuracy);
        return nearest;
    }

    static Picked planFromPosition(double lng, double lat, double accuracy, Item destination, long arriveMs) {
        Picked picked = new Picked();
        List<Item> list = listNearest(lng, lat);
        if (list.isEmpty()) {
            picked.plan = fail("no_route", null, destination);
            return picked;
        }
        Item nearest = list.get(0);
        // destination must be non-null here, since its name is read; a nearest station with the
        // same name ends with "at_destination".
        if (nearest.name.equals(destination.name)) {
            picked.origin = nearest;
            picked.plan = new Plan();
            picked.plan.status = "at_destination";
            picked.plan.destName = destination.name;
            return picked;
        }

        // Try up to four distinct nearby station names; keep the first attempt as fallback.
        List<String> tried = new ArrayList<>();
        Picked fallback = null;
        for (Item item : list) {
            if (tried.size() >= 4) break;
            // Names are deduplicated because the same station can appear once per line; the
            // destination's own name is skipped.
            if (item.name.equals(destination.name)) continue;
            if (tried.contains(item.name)) continue;
            tried.add(item.name);
            item.accuracy = accuracy;
            Plan plan = planUnified(item, destination, arriveMs);
            // The first attempt becomes the fallback, so when no attempt succeeds the caller gets
            // the nearest candidate with its failure status.
            if (fallback == null) {
                fallback = new Picked();
                fallback.origin = item;
                fallback.plan = plan;
            }
            if ("ok".equals(plan.status)) {
                picked.origin = item;
                picked.plan = plan;
                return picked;
            }
        }
        if (fallback != null) return fallback;
        picked.origin = nearest;
        picked.plan = fail("no_route", null, destination);
        return picked;
    }

    /**
     * Lists enabled bitong stations first, then metro stations in line order, as new Item objects
     * on each call.
     */
    static List<Item> destinationCatalog() {
        List<Item> out = new ArrayList<>();
        for (int i = 0; i < RailData.BITONG.length; i++) {
            if (!RailData.BITONG[i].disabled) out.add(bitongItem(i));
        }
        out.addAll(metroItems());
        return out;
    }

    /**
     * Same contents as destinationCatalog, returned as a separate new list.
     */
    static List<Item> originCatalog() {
        return destinationCatalog();
    }

    static List<Item> metroItems() {
        List<Item> out = new ArrayList<>();
        String[] lines = {"1", "2", "5", "loop"};
        for (String lineKey : lines) {
            RailData.Line line = Metro.getLine(lineKey);
            if (line == null) continue;
            for (int i = 0; i < line.stations.length; i++) {
                RailData.Station s = line.stations[i];
                Item item = new Item();
                item.network = "metro";
                item.line = lineKey;
                item.lineName = line.name;
                item.index = i;
                item.name = s.name;
                item.key = lineKey + "|" + i;
                item.lng = s.lng;
                item.lat = s.lat;
                // Lowercasing uses Locale.ROOT, so search text does not depend on the device
                // locale.
                item.search = (s.name + line.name).toLowerCase(Locale.ROOT);
                out.add(item);
            }
        }
        return out;
    }

    /**
     * Does not check the disabled flag; destinationCatalog filters stations before calling it.
     */
    private static Item bitongItem(int index) {
        RailData.BitongStation s = RailData.BITONG[index];
        Item item = new Item();
        item.network = "bitong";
        item.line = "bitong";
        item.lineName = "璧铜线";
        item.index = index;
        item.name = s.name;
        item.key = "bitong|" + index;
        item.lng = s.lng;
        item.lat = s.lat;
        item.search = (s.name + "璧铜线").toLowerCase(Locale.ROOT);
        return item;
    }
}
