package rewardsserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The session start: the app's portal paths, and the daily bonus a signed-in account is granted on
 * its first start of each (UTC) day, added to its points.
 */
final class SessionRoutes {

    static final int DAILY_BONUS = 10;

    private SessionRoutes() {
    }

    static void register(final RewardsServer server) {
        // token -> the day of the last bonus
        final Map<String, Long> bonusDays = new ConcurrentHashMap<String, Long>();

        server.route("POST", "session", (s, exchange, params, account) -> {
            int bonus = 0;
            if (account != null) {
                final long today = System.currentTimeMillis() / 86400000L;
                final Long last = bonusDays.put(account.token, today);
                if (last == null || last != today) {
                    bonus = DAILY_BONUS;
                    UserRoutes.addPoints(account, bonus);
                }
            }
            final Map<String, Object> paths = new LinkedHashMap<String, Object>();
            for (final String type : PortalRoutes.TYPES) {
                paths.put(type, s.url() + "/api/v1/apps/" + params.get("appid") + "/portal/" + type);
            }
            final Map<String, Object> session = new LinkedHashMap<String, Object>();
            session.put("id", UUID.randomUUID().toString());
            session.put("started_at", System.currentTimeMillis());
            final Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("session", session);
            answer.put("internal_app_paths", paths);
            answer.put("bonus_points", bonus);
            s.send(exchange, 200, answer);
        });
    }
}
