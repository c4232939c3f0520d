package rewardsserver;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the rewards server's geofence events route (see RewardsServer): GET
 * geofence_events?latitude=&longitude=&radius=&max= answers the events within radius meters of the
 * location, nearest first, at most max, grouped by trigger type: {"enter": [[latitude, longitude,
 * id, radius, delay], ...], "exit": [...], "dwell": [...]}. The events come from
 * geofence_events.json beside this file.
 */
final class GeofenceRoutes {

    private GeofenceRoutes() {
    }

    static void register(final RewardsServer server) throws IOException {
        final List<Map<String, Object>> events = load(server);
        server.route("GET", "geofence_events", (s, exchange, params, account) -> {
            final double latitude;
            final double longitude;
            final double radius;
            final int max;
            try {
                latitude = Double.parseDouble(params.get("latitude"));
                longitude = Double.parseDouble(params.get("longitude"));
                radius = Double.parseDouble(params.get("radius"));
                max = Integer.parseInt(params.get("max"));
            } catch (final NumberFormatException | NullPointerException e) {
                s.error(exchange, 400, "invalid_params", "latitude, longitude, radius and max are needed");
                return;
            }
            s.send(exchange, 200, near(events, latitude, longitude, radius, max));
        });
    }

    private static Map<String, List<List<Object>>> near(final List<Map<String, Object>> events, final double latitude,
            final double longitude, final double radius, final int max) {
        final List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (final Map<String, Object> event : events) {
            if (distance(latitude, longitude, event) <= radius) {
                found.add(event);
            }
        }
        found.sort(Comparator.comparingDouble(event -> distance(latitude, longitude, event)));
        final Map<String, List<List<Object>>> groups = new LinkedHashMap<String, List<List<Object>>>();
        for (final Map<String, Object> event : found.subList(0, Math.min(Math.max(max, 0), found.size()))) {
            final List<Object> item = new ArrayList<Object>();
            for (final String key : new String[] { "latitude", "longitude", "id", "radius", "delay" }) {
                item.add(event.get(key));
            }
            groups.computeIfAbsent(String.valueOf(event.get("trigger")), k -> new ArrayList<List<Object>>()).add(item);
        }
        return groups;
    }

    /** Great-circle distance from the location to the event, in meters. */
    private static double distance(final double latitude, final double longitude, final Map<String, Object> event) {
        return PlacesRoutes.distance(latitude, longitude, number(event, "latitude"), number(event, "longitude"));
    }

    private static double number(final Map<String, Object> event, final String key) {
        return ((Number) event.get(key)).doubleValue();
    }

    private static List<Map<String, Object>> load(final RewardsServer server) throws IOException {
        return server.gson.fromJson(RewardsServer.data("geofence_events.json"), new TypeToken<List<Map<String, Object>>>() { }.getType());
    }
}
