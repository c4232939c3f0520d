package rewardsserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the rewards server's user profile routes (see RewardsServer): the signed-in
 * account's profile (GET and PUT me), its tags (GET and POST tags, each tag kept until its ttl in
 * seconds runs out, or for good without one) and its metadata (GET and POST data, under user.meta).
 * Requests without a known token are refused with 401.
 */
final class MMCUserRoutes {

    private MMCUserRoutes() {
    }

    static void register(final RewardsServer server) {
        server.route("GET", "me", (s, exchange, params, account) -> {
            if (!UserRoutes.signedOut(s, exchange, account)) {
                s.send(exchange, 200, wrap("user", account.user));
            }
        });
        server.route("PUT", "me", (s, exchange, params, account) -> {
            if (!UserRoutes.signedOut(s, exchange, account)) {
                updateUser(s, exchange, account);
            }
        });
        server.route("GET", "tags", (s, exchange, params, account) -> {
            if (!UserRoutes.signedOut(s, exchange, account)) {
                s.send(exchange, 200, wrap("tags", liveTags(account)));
            }
        });
        server.route("POST", "tags", (s, exchange, params, account) -> {
            if (!UserRoutes.signedOut(s, exchange, account)) {
                addTags(s, exchange, account);
            }
        });
        server.route("GET", "data", (s, exchange, params, account) -> {
            if (!UserRoutes.signedOut(s, exchange, account)) {
                s.send(exchange, 200, wrap("user", wrap("meta", account.meta)));
            }
        });
        server.route("POST", "data", (s, exchange, params, account) -> {
            if (!UserRoutes.signedOut(s, exchange, account)) {
                updateMeta(s, exchange, account);
            }
        });
    }

    /** Takes the fields of body.user; an email that another account has is refused as user.base. */
    @SuppressWarnings("unchecked")
    private static void updateUser(final RewardsServer server, final HttpExchange exchange, final RewardsServer.Account account) throws IOException {
        final Object user = server.body(exchange).get("user");
        if (!(user instanceof Map) || ((Map<String, Object>) user).isEmpty()) {
            server.error(exchange, 422, "invalid_user", "No user fields given");
            return;
        }
        final Map<String, Object> fields = (Map<String, Object>) user;
        final RewardsServer.Account owner = server.findAccount("email", fields.get("email"));
        if (owner != null && owner != account) {
            final Map<String, Object> errors = new LinkedHashMap<String, Object>();
            errors.put("code", "invalid_user");
            errors.put("user", wrap("base", "Email has already been taken"));
            server.send(exchange, 422, wrap("errors", errors));
            return;
        }
        account.user.putAll(fields);
        server.send(exchange, 200, wrap("user", account.user));
    }

    /** Adds or renews body.tags; with a ttl each one runs out that many seconds from now. */
    @SuppressWarnings("unchecked")
    private static void addTags(final RewardsServer server, final HttpExchange exchange, final RewardsServer.Account account) throws IOException {
        final Map<String, Object> body = server.body(exchange);
        final Object tags = body.get("tags");
        if (!(tags instanceof List) || ((List<Object>) tags).isEmpty()) {
            server.error(exchange, 422, "invalid_tags", "Tags can't be blank");
            return;
        }
        final double ttl = body.get("ttl") instanceof Number ? ((Number) body.get("ttl")).doubleValue() : 0;
        final long expiresAt = ttl > 0 ? System.currentTimeMillis() + (long) (ttl * 1000) : 0;
        for (final Object tag : (List<Object>) tags) {
            account.tags.put(String.valueOf(tag), expiresAt);
        }
        server.send(exchange, 200, wrap("tags", liveTags(account)));
    }

    /** Merges body.user.meta into the metadata. */
    @SuppressWarnings("unchecked")
    private static void updateMeta(final RewardsServer server, final HttpExchange exchange, final RewardsServer.Account account) throws IOException {
        final Object user = server.body(exchange).get("user");
        final Object meta = user instanceof Map ? ((Map<String, Object>) user).get("meta") : null;
        if (!(meta instanceof Map) || ((Map<String, Object>) meta).isEmpty()) {
            server.error(exchange, 422, "invalid_meta", "Meta can't be blank");
            return;
        }
        account.meta.putAll((Map<String, Object>) meta);
        server.send(exchange, 200, wrap("user", wrap("meta", account.meta)));
    }

    /** Drops the tags whose ttl has run out; the rest map to their end in ms, or 0 for none. */
    private static Map<String, Object> liveTags(final RewardsServer.Account account) {
        final long now = System.currentTimeMillis();
        for (final Iterator<Object> it = account.tags.values().iterator(); it.hasNext(); ) {
            final long expiresAt = ((Number) it.next()).longValue();
            if (expiresAt != 0 && expiresAt <= now) {
                it.remove();
            }
        }
        return account.tags;
    }

    private static Map<String, Object> wrap(final String key, final Object value) {
        final Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put(key, value);
        return map;
    }
}
