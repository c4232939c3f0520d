package rewardsserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The portal the SDK shows in its WebView: one plain HTML page per type (earn, achievements,
 * rewards, refer) from the data of the account whose token is in the query, with links to claim an
 * achievement and redeem a reward. Ad units on the earn page link to obvefen://adunit/{id}.
 */
final class PortalRoutes {

    static final String[] TYPES = { "earn", "achievements", "rewards", "refer" };
    private static final Object[][] REWARDS = {
        { "cap", "Team cap", 100 }, { "ball", "Signed ball", 250 }, { "tickets", "Two match tickets", 1000 } };

    private PortalRoutes() {
    }

    static void register(final RewardsServer server) {
        final Map<String, Object> places = PlacesRoutes.load(server.gson);

        server.route("GET", "portal/:type", (s, exchange, params, account) -> {
            page(s, exchange, params, places);
        });

        server.route("GET", "portal/achievements/:id/claim", (s, exchange, params, account) -> {
            final RewardsServer.Account owner = s.accounts.get(params.getOrDefault("token", ""));
            final Map<String, Object> achievement = owner == null ? null : find(owner.user.get("achievements"), params.get("id"));
            if (achievement != null && !Boolean.TRUE.equals(achievement.get("claimed"))) {
                achievement.put("claimed", true);
                UserRoutes.addPoints(owner, ((Number) achievement.get("points")).intValue());
            }
            back(s, exchange, params, "achievements");
        });

        server.route("GET", "portal/rewards/:id/redeem", (s, exchange, params, account) -> {
            final RewardsServer.Account owner = s.accounts.get(params.getOrDefault("token", ""));
            for (final Object[] reward : REWARDS) {
                if (owner != null && reward[0].equals(params.get("id")) && points(owner) >= (Integer) reward[2]) {
                    UserRoutes.addPoints(owner, -(Integer) reward[2]);
                    final Map<String, Object> redeemed = new LinkedHashMap<String, Object>();
                    redeemed.put("id", reward[0]);
                    redeemed.put("name", reward[1]);
                    redeemed.put("points", reward[2]);
                    redeemed.put("redeemed_at", System.currentTimeMillis());
                    list(owner.user.get("rewards")).add(redeemed);
                }
            }
            back(s, exchange, params, "rewards");
        });
    }

    private static void page(final RewardsServer s, final HttpExchange exchange, final Map<String, String> params,
            final Map<String, Object> places) throws IOException {
        final String type = params.get("type");
        final String token = params.getOrDefault("token", "");
        final RewardsServer.Account account = s.accounts.get(token);
        final StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + type + "</title></head><body>");
        int status = 200;
        if (!Arrays.asList(TYPES).contains(type)) {
            status = 404;
            html.append("<p>There is no such page.</p>");
        } else if (account == null) {
            status = 401;
            html.append("<p>Sign in to see this page.</p>");
        } else {
            html.append("<h1>").append(escape(type.substring(0, 1).toUpperCase() + type.substring(1))).append("</h1>");
            html.append("<p>You have ").append(points(account)).append(" points.</p><ul>");
            if (type.equals("earn")) {
                html.append("<li>Check in at a venue near you</li>");
                for (final Map<String, Object> unit : PlacesRoutes.adUnits(places)) {
                    html.append("<li><a href=\"obvefen://adunit/").append(escape(unit.get("id"))).append("\">")
                            .append(escape(unit.get("name"))).append("</a>: ")
                            .append(((Number) unit.get("points")).intValue()).append(" points</li>");
                }
            } else if (type.equals("achievements")) {
                for (final Object item : list(account.user.get("achievements"))) {
                    final Map<?, ?> achievement = (Map<?, ?>) item;
                    html.append("<li>").append(escape(achievement.get("name"))).append(": ")
                            .append(achievement.get("points")).append(" points ");
                    html.append(Boolean.TRUE.equals(achievement.get("claimed")) ? "(claimed)"
                            : "<a href=\"achievements/" + escape(achievement.get("id")) + "/claim?token=" + token + "\">Claim</a>");
                    html.append("</li>");
                }
            } else if (type.equals("rewards")) {
                for (final Object[] reward : REWARDS) {
                    final int missing = (Integer) reward[2] - points(account);
                    html.append("<li>").append(escape(reward[1])).append(": ").append(reward[2]).append(" points ");
                    html.append(missing > 0 ? "(" + missing + " more needed)"
                            : "<a href=\"rewards/" + reward[0] + "/redeem?token=" + token + "\">Redeem</a>");
                    html.append("</li>");
                }
                html.append("</ul><h2>Redeemed</h2><ul>");
                for (final Object item : list(account.user.get("rewards"))) {
                    html.append("<li>").append(escape(((Map<?, ?>) item).get("name"))).append("</li>");
                }
            } else {
                html.append("<li>Share your code <b>").append(escape(account.user.get("referral_code")))
                        .append("</b> with your friends.</li>");
            }
            html.append("</ul>");
        }
        s.send(exchange, status, "text/html", html.append("</body></html>").toString());
    }

    private static void back(final RewardsServer s, final HttpExchange exchange, final Map<String, String> params,
            final String type) throws IOException {
        exchange.getResponseHeaders().set("Location", "/api/v1/apps/" + params.get("appid") + "/portal/" + type
                + "?token=" + URLEncoder.encode(params.getOrDefault("token", ""), StandardCharsets.UTF_8));
        s.send(exchange, 303, "text/plain", "");
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(final Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> find(final Object items, final String id) {
        for (final Object item : list(items)) {
            if (id.equals(((Map<String, Object>) item).get("id"))) {
                return (Map<String, Object>) item;
            }
        }
        return null;
    }

    private static int points(final RewardsServer.Account account) {
        final Object points = account.user.get("points");
        return points instanceof Number ? ((Number) points).intValue() : 0;
    }

    private static String escape(final Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
