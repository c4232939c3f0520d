package rewardsserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Places: venues near a location (from venues.json beside this class), check-in, the account's gift box, tracking and reports.
 */
public final class PlacesRoutes {

    /** How long a new gift box stays locked. */
    public static long giftBoxDelayMillis = 4 * 3600 * 1000L;
    static final int GIFTBOX_POINTS = 25;
    static final double CHECK_IN_RANGE = 300;
    static final long CHECK_IN_PAUSE = 3600 * 1000L;

    private PlacesRoutes() {
    }

    static void register(final RewardsServer server) {
        final Map<String, Object> data = load(server.gson);
        final Map<String, Map<String, Object>> giftBoxes = new ConcurrentHashMap<String, Map<String, Object>>();
        // token + venue id -> time of the last check-in
        final Map<String, Long> checkIns = new ConcurrentHashMap<String, Long>();
        final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

        server.route("GET", "places/venues", (s, exchange, params, account) -> {
            final double lat = number(params.get("lat"));
            final double lng = number(params.get("lng"));
            final String adUnit = params.getOrDefault("ad_unit_id", "");
            final double radius = params.containsKey("radius") ? number(params.get("radius")) : 50000;
            if (Double.isNaN(lat + lng)) {
                s.error(exchange, 422, "invalid_location", "Give the location as lat and lng.");
                return;
            }
            final List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (final Map<String, Object> venue : venues(data)) {
                final double distance = distance(lat, lng, number(venue.get("latitude")), number(venue.get("longitude")));
                if (distance <= radius && (adUnit.isEmpty() || ((List<?>) venue.get("ad_units")).contains(adUnit))) {
                    final Map<String, Object> item = new LinkedHashMap<String, Object>();
                    for (final String key : new String[] { "id", "name", "latitude", "longitude" }) {
                        item.put(key, venue.get(key));
                    }
                    item.put("distance", Math.round(distance));
                    found.add(item);
                }
            }
            found.sort((a, b) -> Long.compare((Long) a.get("distance"), (Long) b.get("distance")));
            final Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("venues", found.subList(0, Math.min(found.size(), 20)));
            answer.put("fetch_type", params.getOrDefault("fetch_type", ""));
            s.send(exchange, 200, answer);
        });

        server.route("POST", "places/venues/:id/check_in", (s, exchange, params, account) -> {
            final Map<String, Object> venue = venue(data, params.get("id"));
            if (UserRoutes.signedOut(s, exchange, account) || unknown(s, exchange, venue)) {
                return;
            }
            final Map<String, Object> body = s.body(exchange);
            final double distance = distance(number(body.get("latitude")), number(body.get("longitude")),
                    number(venue.get("latitude")), number(venue.get("longitude")));
            if (Double.isNaN(distance)) {
                s.error(exchange, 422, "invalid_location", "Give the location as latitude and longitude.");
                return;
            }
            final String key = account.token + "/" + venue.get("id");
            final Long last = checkIns.get(key);
            final int points = (int) number(venue.get("points"));
            final Map<String, Object> answer = new LinkedHashMap<String, Object>();
            if (distance > CHECK_IN_RANGE) {
                answer.put("checked_in", false);
                answer.put("points", 0);
                answer.put("message", String.format(Locale.ROOT, "You are %.0f m from %s; come within %.0f m to check in.",
                        distance, venue.get("name"), CHECK_IN_RANGE));
            } else if (last != null && System.currentTimeMillis() - last < CHECK_IN_PAUSE) {
                answer.put("checked_in", false);
                answer.put("points", 0);
                answer.put("message", "You already checked in at " + venue.get("name") + "; come back later.");
            } else {
                checkIns.put(key, System.currentTimeMillis());
                UserRoutes.addPoints(account, points);
                UserRoutes.award(account, "first_check_in", "First check-in", 20);
                answer.put("checked_in", true);
                answer.put("points", points);
                answer.put("message", "Checked in at " + venue.get("name") + ": +" + points + " points.");
            }
            s.send(exchange, 200, answer);
        });

        server.route("GET", "places/giftbox", (s, exchange, params, account) -> {
            if (UserRoutes.signedOut(s, exchange, account)) {
                return;
            }
            Map<String, Object> box = giftBoxes.get(account.token);
            if (box == null || Boolean.TRUE.equals(box.get("claimed"))) {
                box = new LinkedHashMap<String, Object>();
                box.put("id", UUID.randomUUID().toString());
                box.put("points", GIFTBOX_POINTS);
                box.put("unlock_time", System.currentTimeMillis() + giftBoxDelayMillis);
                box.put("claimed", false);
                giftBoxes.put(account.token, box);
            }
            s.send(exchange, 200, giftBox(box));
        });

        server.route("GET", "places/giftbox/info", (s, exchange, params, account) -> {
            if (UserRoutes.signedOut(s, exchange, account)) {
                return;
            }
            final Map<String, Object> box = giftBoxes.get(account.token);
            if (box == null) {
                s.error(exchange, 404, "no_giftbox", "There is no gift box yet.");
            } else {
                s.send(exchange, 200, giftBox(box));
            }
        });

        server.route("POST", "places/giftbox/claim", (s, exchange, params, account) -> {
            if (UserRoutes.signedOut(s, exchange, account)) {
                return;
            }
            final Map<String, Object> box = giftBoxes.get(account.token);
            if (box == null) {
                s.error(exchange, 404, "no_giftbox", "There is no gift box yet.");
            } else if (Boolean.TRUE.equals(box.get("claimed"))) {
                s.error(exchange, 409, "already_claimed", "This gift box is already claimed.");
            } else if ((Long) box.get("unlock_time") > System.currentTimeMillis()) {
                final long minutes = ((Long) box.get("unlock_time") - System.currentTimeMillis() + 59999) / 60000;
                s.error(exchange, 409, "giftbox_locked", "The gift box unlocks in " + minutes + " min.");
            } else {
                box.put("claimed", true);
                UserRoutes.addPoints(account, GIFTBOX_POINTS);
                s.send(exchange, 200, giftBox(box));
            }
        });

        for (final String kind : new String[] { "track", "seen" }) {
            server.route("POST", "places/venues/:id/" + kind, (s, exchange, params, account) -> {
                // A track without a venue (empty id) is of the location alone.
                final boolean located = kind.equals("track") && params.get("id").isEmpty();
                final Map<String, Object> venue = located ? null : venue(data, params.get("id"));
                if (!located && unknown(s, exchange, venue)) {
                    return;
                }
                final Map<String, Object> event = s.body(exchange);
                event.put("kind", kind);
                event.put("venue_id", located ? "" : venue.get("id"));
                event.put("account", account == null ? null : account.user.get("id"));
                events.add(event);
                final Map<String, Object> answer = new LinkedHashMap<String, Object>();
                answer.put("tracked", true);
                answer.put("venue_id", event.get("venue_id"));
                s.send(exchange, 200, answer);
            });
        }

        server.route("POST", "places/venues/:id/report", (s, exchange, params, account) -> {
            final Map<String, Object> venue = venue(data, params.get("id"));
            if (unknown(s, exchange, venue)) {
                return;
            }
            final Map<String, Object> event = s.body(exchange);
            if (UserRoutes.text(event.get("reason")).trim().isEmpty()) {
                s.error(exchange, 422, "invalid_reason", "Say what is wrong with the venue.");
                return;
            }
            event.put("kind", "report");
            event.put("venue_id", venue.get("id"));
            events.add(event);
            final Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("reported", true);
            s.send(exchange, 200, answer);
        });
    }

    /** The venues file: {"ad_units": [...], "venues": [...]}. */
    static Map<String, Object> load(final Gson gson) {
        try {
            return gson.fromJson(RewardsServer.data("venues.json"), new TypeToken<Map<String, Object>>() { }.getType());
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> venues(final Map<String, Object> data) {
        return (List<Map<String, Object>>) data.get("venues");
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> adUnits(final Map<String, Object> data) {
        return (List<Map<String, Object>>) data.get("ad_units");
    }

    private static Map<String, Object> venue(final Map<String, Object> data, final String id) {
        for (final Map<String, Object> venue : venues(data)) {
            if (venue.get("id").equals(id)) {
                return venue;
            }
        }
        return null;
    }

    private static boolean unknown(final RewardsServer server, final HttpExchange exchange, final Map<String, Object> venue)
            throws IOException {
        if (venue == null) {
            server.error(exchange, 404, "venue_not_found", "There is no such venue.");
            return true;
        }
        return false;
    }

    private static Map<String, Object> giftBox(final Map<String, Object> box) {
        final Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("giftbox", box);
        return answer;
    }

    private static double number(final Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (final NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Great-circle distance in metres. */
    static double distance(final double lat1, final double lng1, final double lat2, final double lng2) {
        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLng = Math.toRadians(lng2 - lng1);
        final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
