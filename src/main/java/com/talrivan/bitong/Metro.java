/*
 * Plans metro journeys over a graph built once, at class load, from RailData.LINES. Each station
 * of each line is a node keyed "line|index". Ride edges join neighbouring stations in both
 * directions, and transfer edges join same-named stations on different lines. planTrip checks its
 * input and runs shortestPath over typical edge minutes. It then walks the path, grouping
 * consecutive rides into legs, checks each leg against its first and last train, and advances a
 * fast-estimate clock and a slow-estimate clock to get arrival times.
 */
package com.talrivan.bitong;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Metro {
    /**
     * One continuous ride on a single line and direction. arrivalAt and latestArrivalAt are epoch
     * milliseconds from the fast and slow estimates, and transferMinutes is the transfer time
     * spent just before boarding.
     */
    static final class Leg {
        String line;
        String lineName;
        String direction;
        String fromStation;
        String toStation;
        int fromIndex;
        int toIndex;
        int stops;
        int transferMinutes;
        double distanceKm;
        double minMinutes;
        double maxMinutes;
        long arrivalAt;
        long latestArrivalAt;
    }

    static final class Trip {
        /**
         * planTrip leaves status as "invalid" for bad or degenerate requests and otherwise sets
         * "no_route", "outside_service" or "ok". The station and time fields are filled only for
         * "ok".
         */
        String status = "invalid";
        String fromStation = "";
        String toStation = "";
        String fromTime = "";
        String toTime = "";
        long arrivalAt;
        long latestArrivalAt;
        final List<Leg> legs = new ArrayList<>();
    }

    /**
     * A directed edge. kind is "ride", with line, direction and indices set, or "transfer", with
     * stationName set. fast, slow and typical are minutes, and typical is the weight shortestPath
     * minimises.
     */
    static final class Edge {
        String from;
        String to;
        String kind;
        String line;
        String direction;
        String stationName;
        double fast;
        double slow;
        double typical;
        double distance;
        int fromIndex;
        int toIndex;
    }

    /**
     * Every line key in RailData.LINES must appear here. buildGraph stores a line by its position
     * in this array, and a key absent from it would be stored as -1, which lineKeyOf cannot index.
     */
    private static final String[] LINE_ORDER = {"1", "2", "5", "loop"};
    /**
     * Adjacency lists keyed by nodeKey. Insertion order fixes the scan order in shortestPath, and
     * that order decides ties between equal distances.
     */
    private static final Map<String, List<Edge>> GRAPH = new LinkedHashMap<>();
    static {
        buildGraph();
    }

    private Metro() {
    }

    static RailData.Line getLine(String key) {
        return key == null ? null : RailData.LINES.get(key);
    }

    static String nodeKey(String line, int index) {
        return line + "|" + index;
    }

    private static double rideMinutes(RailData.Line line, double meters, boolean fast) {
        // Divides metres by metres per minute, then adds one dwell. At 36 km/h the train covers
        // 600 m/min, so 1200 m takes 2 minutes plus the dwell. The slow estimate adds a further
        // half minute.
        double minutes = meters / ((fast ? line.speedFast : line.speedSlow) * 1000.0 / 60.0)
                + (fast ? line.dwellFast : line.dwellSlow);
        return fast ? minutes : minutes + 0.5;
    }

    private static double travelMinutes(RailData.Line line, double meters, int stops, boolean fast) {
        double speed = fast ? line.speedFast : line.speedSlow;
        double dwell = fast ? line.dwellFast : line.dwellSlow;
        // Unlike rideMinutes, this charges one dwell per intermediate stop, and a negative stop
        // count counts as none.
        double minutes = meters / (speed * 1000.0 / 60.0) + Math.max(0, stops) * dwell;
        return fast ? minutes : minutes + 0.5;
    }

    private static String stationNameOf(String nodeKey) {
        // Returns the empty string for a null key, a key with no line part, an unknown line, or an
        // index that is not a number or is out of range. "1|0" yields the name of station 0 of
        // line "1".
        int separator = nodeKey == null ? -1 : nodeKey.indexOf('|');
        if (separator <= 0) {
            return "";
        }
        RailData.Line line = getLine(nodeKey.substring(0, separator));
        if (line == null) {
            return "";
        }
        try {
            int index = Integer.parseInt(nodeKey.substring(separator + 1));
            return index >= 0 && index < line.stations.length ? line.stations[index].name : "";
        } catch (NumberFormatException error) {
            return "";
        }
    }

    private static void buildGraph() {
        for (RailData.Line line : RailData.LINES.values()) {
            // Every node of a line is created before its edges, because addRide appends to the
            // list already stored under the source key.
            for (int index = 0; index < line.stations.length; index++) {
                GRAPH.put(nodeKey(line.key, index), new ArrayList<>());
            }
            int count = line.stations.length;
            for (int index = 0; index < count; index++) {
                // On a loop line the modulo wraps the last station back to 0, closing the ring; on
                // other lines the last index produces no edge. With 5 stations, index 4 links to 0
                // on a loop and to nothing otherwise.
                int nextIndex = line.loop ? (index + 1) % count : index + 1;
                if (nextIndex < count) {
                    // Each adjacent pair gets one edge per direction, labelled down/up on ordinary
                    // lines and inner/outer on loops.
                    String below = line.loop ? "inner" : "down";
                    String above = line.loop ? "outer" : "up";
                    addRide(line, index, nextIndex, below);
                    addRide(line, nextIndex, index, above);
                }
            }
        }

        // Stations sharing a name on different lines are linked by transfer edges.
        Map<String, List<int[]>> byName = new LinkedHashMap<>();
        for (RailData.Line line : RailData.LINES.values()) {
            for (int index = 0; index < line.stations.length; index++) {
                List<int[]> bucket = byName.get(line.stations[index].name);
                if (bucket == null) {
                    bucket = new ArrayList<>();
                    byName.put(line.stations[index].name, bucket);
                }
                bucket.add(new int[]{lineOrder(line.key), index});
            }
        }
        for (Map.Entry<String, List<int[]>> bucket : byName.entrySet()) {
            List<int[]> ends = bucket.getValue();
            for (int left = 0; left < ends.size(); left++) {
                for (int right = left + 1; right < ends.size(); right++) {
                    String leftLine = lineKeyOf(ends.get(left)[0]);
                    String rightLine = lineKeyOf(ends.get(right)[0]);
                    // Pairs on the same line are skipped, so a name repeated within one line gets
                    // no transfer. Each cross-line pair gets one transfer edge each way.
                    if (!leftLine.equals(rightLine)) {
                        addTransfer(leftLine, ends.get(left)[1], rightLine, ends.get(right)[1], bucket.getKey());
                        addTransfer(rightLine, ends.get(right)[1], leftLine, ends.get(left)[1], bucket.getKey());
                    }
                }
            }
        }
    }

    private static int lineOrder(String key) {
        for (int index = 0; index < LINE_ORDER.length; index++) {
            if (LINE_ORDER[index].equals(key)) {
                return index;
            }
        }
        return -1;
    }

    private static String lineKeyOf(int order) {
        return LINE_ORDER[order];
    }

    private static void addRide(RailData.Line line, int fromIndex, int toIndex, String direction) {
        String from = nodeKey(line.key, fromIndex);
        String to = nodeKey(line.key, toIndex);
        RailData.Station source = line.stations[fromIndex];
        RailData.Station destination = line.stations[toIndex];
        // Distance is the great-circle value from Timetable.haversine scaled by the line's
        // routeFactor. typical is the average of the fast and slow minutes.
        double straight = Timetable.haversine(source.lng, source.lat, destination.lng, destination.lat);
        double distance = straight * line.routeFactor;
        double fast = rideMinutes(line, distance, true);
        double slow = rideMinutes(line, distance, false);
        Edge edge = new Edge();
        edge.kind = "ride";
        edge.line = line.key;
        edge.direction = direction;
        edge.from = from;
        edge.to = to;
        edge.fromIndex = fromIndex;
        edge.toIndex = toIndex;
        edge.distance = distance;
        edge.fast = fast;
        edge.slow = slow;
        edge.typical = (fast + slow) / 2.0;
        GRAPH.get(from).add(edge);
    }

    private static void addTransfer(String fromLine, int fromIndex, String toLine, int toIndex, String stationName) {
        Edge edge = new Edge();
        edge.kind = "transfer";
        edge.from = nodeKey(fromLine, fromIndex);
        edge.to = nodeKey(toLine, toIndex);
        edge.stationName = stationName;
        // Every transfer costs a fixed 3, 8 and 6 minutes, whatever the station.
        edge.fast = 3.0;
        edge.slow = 8.0;
        edge.typical = 6.0;
        GRAPH.get(edge.from).add(edge);
    }

    private static List<Edge> shortestPath(String start, String destination) {
        String destinationName = stationNameOf(destination);
        // Any node whose station name equals the destination's counts as a target, so the search
        // may finish on a different line from the requested one. The returned path ends at the
        // first target reached.
        Set<String> targets = new HashSet<>();
        for (String node : GRAPH.keySet()) {
            if (stationNameOf(node).equals(destinationName)) {
                targets.add(node);
            }
        }
        Map<String, Double> distances = new HashMap<>();
        Map<String, Edge> previous = new HashMap<>();
        Set<String> visited = new HashSet<>();
        for (String node : GRAPH.keySet()) {
            distances.put(node, Double.MAX_VALUE);
        }
        distances.put(start, 0.0);
        String current;
        // Dijkstra's algorithm with a linear scan for the closest unvisited node each round. The
        // loop ends when no reachable node remains, or when the closest node is a target, whose
        // distance is then final.
        while (true) {
            current = null;
            for (String node : GRAPH.keySet()) {
                if (!visited.contains(node) && distances.get(node) < Double.MAX_VALUE
                        && (current == null || distances.get(node) < distances.get(current))) {
                    current = node;
                }
            }
            if (current == null || targets.contains(current)) {
                break;
            }
            visited.add(current);
            List<Edge> edges = GRAPH.get(current);
            if (edges == null) {
                continue;
            }
            for (Edge edge : edges) {
                double candidate = distances.get(current) + edge.typical;
                Double previousDistance = distances.get(edge.to);
                if (previousDistance != null && candidate < previousDistance) {
                    distances.put(edge.to, candidate);
                    previous.put(edge.to, edge);
                }
            }
        }
        // null means no target is reachable. Otherwise the edges are followed back from the target
        // through previous to start and then reversed into travel order.
        if (current == null) {
            return null;
        }
        List<Edge> path = new ArrayList<>();
        while (!current.equals(start)) {
            Edge edge = previous.get(current);
            if (edge == null) {
                return null;
            }
            path.add(edge);
            current = edge.from;
        }
        Collections.reverse(path);
        return path;
    }

    private static Integer parseTime(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split(":");
        if (parts.length != 2) {
            return null;
        }
        try {
            int hour = Integer.parseInt(parts[0]);
            int minute = Integer.parseInt(parts[1]);
            // "06:30" gives 390 minutes after midnight. Anything other than two colon-separated
            // integers, or an hour above 23 or a minute above 59, gives null.
            if (hour > 23 || minute > 59) {
                return null;
            }
            return hour * 60 + minute;
        } catch (NumberFormatException error) {
            return null;
        }
    }

    private static String formatClock(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return Timetable.pad(calendar.get(Calendar.HOUR_OF_DAY))
                + ":" + Timetable.pad(calendar.get(Calendar.MINUTE));
    }

    /**
     * Local midnight in the default time zone; all clock arithmetic here uses that zone.
     */
    private static long midnight(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static int[] serviceWindow(RailData.Line line, String directionKey, String dayType, int index) {
        RailData.Direction direction = line.direction(directionKey);
        if (direction == null) {
            return null;
        }
        // The timetable arrays are indexed by station, so index selects the first and last times
        // at the boarding station.
        Integer first = parseTime(direction.first(dayType)[index]);
        Integer last = parseTime(direction.last(dayType)[index]);
        if (first == null || last == null) {
            return null;
        }
        // A last train earlier than the first one runs past midnight.
        int end = last < first ? last + 24 * 60 : last;
        // For a first train at 05:30 (330) and a last at 00:30 (30), end becomes 1470, that is
        // 24:30.
        return new int[]{first, end};
    }

    private static String dayTypeAt(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // Only Saturday and Sunday count as holiday; every other day is weekday.
        return day == Calendar.SUNDAY || day == Calendar.SATURDAY ? "holiday" : "weekday";
    }

    /**
     * Returns today's window if it contains timestamp. Otherwise it returns yesterday's window,
     * built with yesterday's day type, if the time falls in its after-midnight tail. Failing both,
     * it returns today's window so the caller can compare against it. At 00:20, for example, a
     * window from yesterday that ends at 24:30 contains the time.
     */
    private static long[] serviceWindowAt(RailData.Line line, String directionKey, String dayType, int index, long timestamp) {
        long today = midnight(timestamp);
        int[] current = serviceWindow(line, directionKey, dayType, index);
        int[] previous = serviceWindow(line, directionKey, dayTypeAt(timestamp - 24L * 60L * 60L * 1000L), index);
        long[] result = null;
        if (current != null) {
            long first = today + current[0] * 60000L;
            long last = today + current[1] * 60000L;
            result = new long[]{first, last};
            if (timestamp >= first && timestamp <= last) {
                return result;
            }
        }
        if (previous != null) {
            long yesterday = today - 24L * 60L * 60L * 1000L;
            long first = yesterday + previous[0] * 60000L;
            long last = yesterday + previous[1] * 60000L;
            if (timestamp >= first && timestamp <= last) {
                return new long[]{first, last};
            }
        }
        return result;
    }

    static Trip planTrip(String fromLineKey, int fromIndex, String toLineKey, int toIndex, long departAt, String dayType) {
        Trip trip = new Trip();
        RailData.Line fromLine = getLine(fromLineKey);
        RailData.Line toLine = getLine(toLineKey);
        // Unknown lines, out-of-range indices, the same node twice, or two stations with the same
        // name all return the default "invalid" trip.
        if (fromLine == null || toLine == null || fromIndex < 0 || fromIndex >= fromLine.stations.length
                || toIndex < 0 || toIndex >= toLine.stations.length) {
            return trip;
        }
        if (fromLineKey.equals(toLineKey) && fromIndex == toIndex) {
            return trip;
        }
        if (fromLine.stations[fromIndex].name.equals(toLine.stations[toIndex].name)) {
            return trip;
        }
        List<Edge> path = shortestPath(nodeKey(fromLineKey, fromIndex), nodeKey(toLineKey, toIndex));
        if (path == null) {
            trip.status = "no_route";
            return trip;
        }
        boolean hasRide = false;
        for (Edge edge : path) {
            if ("ride".equals(edge.kind)) {
                hasRide = true;
                break;
            }
        }
        // A path made only of transfer edges has no leg to time, so it returns the invalid trip.
        if (!hasRide) {
            return trip;
        }

        long typicalClock = departAt;
        long latestClock = departAt;
        int transferMinutes = 0;
        boolean firstLeg = true;
        Long firstBoardingAt = null;
        int pathIndex = 0;
        while (pathIndex < path.size()) {
            Edge current = path.get(pathIndex);
            // A transfer edge advances the typical clock by its typical 6 minutes and the latest
            // clock by its slow 8, and adds the truncated typical minutes to the wait reported on
            // the next leg.
            if ("transfer".equals(current.kind)) {
                typicalClock += Math.round(current.typical * 60000.0);
                latestClock += Math.round(current.slow * 60000.0);
                transferMinutes += (int) current.typical;
                pathIndex++;
                continue;
            }
            List<Edge> rides = new ArrayList<>();
            // Consecutive ride edges form one leg; collection stops at the next transfer or at the
            // end of the path.
            while (pathIndex < path.size() && "ride".equals(path.get(pathIndex).kind)) {
                rides.add(path.get(pathIndex));
                pathIndex++;
            }
            Edge firstRide = rides.get(0);
            Edge lastRide = rides.get(rides.size() - 1);
            RailData.Line line = getLine(firstRide.line);
            // The service window is looked up for the boarding station, in the leg's direction, at
            // the typical clock.
            long[] window = serviceWindowAt(line, firstRide.direction, dayType, firstRide.fromIndex, typicalClock);
            if (window == null) {
                trip.status = "outside_service";
                return trip;
            }
            long firstTrainAt = window[0];
            long lastTrainAt = window[1];
            // On the first leg, a departure before the first train is refused rather than delayed.
            // Later legs wait for the first train, and any leg reached after the last train is
            // outside service.
            if (firstLeg && typicalClock < firstTrainAt) {
                trip.status = "outside_service";
                return trip;
            }
            if (typicalClock < firstTrainAt) {
                typicalClock = firstTrainAt;
            }
            if (latestClock < firstTrainAt) {
                latestClock = firstTrainAt;
            }
            if (typicalClock > lastTrainAt) {
                trip.status = "outside_service";
                return trip;
            }
            double legMeters = 0;
            for (Edge edge : rides) {
                legMeters += edge.distance;
            }
            // Set on the first leg only, this is the boarding time shown as fromTime. It already
            // includes any transfer edges at the start of the path.
            if (firstBoardingAt == null) {
                firstBoardingAt = typicalClock;
            }
            // Three ride edges give two intermediate stops, and each stop is charged one dwell.
            int stops = Math.max(0, rides.size() - 1);
            int finalTransfer = firstLeg ? 0 : transferMinutes;
            // The typical clock advances by the fast estimate and the latest clock by the slow
            // one.
            double minutes = travelMinutes(line, legMeters, stops, true);
            double maxMinutes = travelMinutes(line, legMeters, stops, false);
            typicalClock += Math.round(minutes * 60000.0);
            latestClock += Math.round(maxMinutes * 60000.0);
            Leg leg = new Leg();
            leg.line = line.key;
            leg.lineName = line.name;
            RailData.Direction direction = line.direction(firstRide.direction);
            leg.direction = direction == null ? "" : direction.label;
            leg.fromStation = line.stations[firstRide.fromIndex].name;
            leg.toStation = line.stations[lastRide.toIndex].name;
            leg.fromIndex = firstRide.fromIndex;
            leg.toIndex = lastRide.toIndex;
            leg.stops = stops;
            leg.transferMinutes = finalTransfer;
            leg.distanceKm = legMeters / 1000.0;
            leg.minMinutes = minutes;
            leg.maxMinutes = maxMinutes;
            leg.arrivalAt = typicalClock;
            leg.latestArrivalAt = latestClock;
            trip.legs.add(leg);
            // transferMinutes restarts at zero, so each leg reports only the transfers just before
            // it.
            transferMinutes = 0;
            firstLeg = false;
        }

        trip.status = "ok";
        trip.fromStation = fromLine.stations[fromIndex].name;
        trip.toStation = toLine.stations[toIndex].name;
        trip.fromTime = formatClock(firstBoardingAt == null ? departAt : firstBoardingAt);
        trip.toTime = formatClock(typicalClock);
        trip.arrivalAt = typicalClock;
        trip.latestArrivalAt = latestClock;
        return trip;
    }
}
