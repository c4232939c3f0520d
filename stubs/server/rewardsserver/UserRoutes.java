package rewardsserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The session user's account: sign-up, sign-in, password reset, the user itself, its achievements
 * and phone verification. The SMS the real service sends is written to the log here, code included.
 */
final class UserRoutes {

    private UserRoutes() {
    }

    static void register(final RewardsServer server) {
        // token -> {phone, code} of a code sent and not yet verified
        final Map<String, String[]> codes = new ConcurrentHashMap<String, String[]>();
        final SecureRandom random = new SecureRandom();

        server.route("POST", "users", (s, exchange, params, account) -> {
            final Map<String, Object> body = s.body(exchange);
            final String email = text(body.get("email")).trim().toLowerCase(Locale.ROOT);
            final String password = text(body.get("password"));
            final int age = body.get("age") instanceof Number ? ((Number) body.get("age")).intValue() : 0;
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                s.error(exchange, 422, "invalid_email", "Enter a valid email address.");
            } else if (password.length() < 6) {
                s.error(exchange, 422, "invalid_password", "The password needs at least 6 characters.");
            } else if (age < 13) {
                s.error(exchange, 422, "too_young", "You need to be 13 or older to sign up.");
            } else if (s.findAccount("email", email) != null) {
                s.error(exchange, 409, "email_taken", "An account with this email already exists.");
            } else {
                final RewardsServer.Account created = s.newAccount();
                created.password = password;
                created.user.put("id", UUID.randomUUID().toString());
                created.user.put("email", email);
                created.user.put("age", age);
                created.user.put("phone", "");
                created.user.put("phone_verified", false);
                created.user.put("points", 0);
                created.user.put("achievements", new ArrayList<Object>());
                created.user.put("rewards", new ArrayList<Object>());
                created.user.put("referral_code", Integer.toString(100000 + random.nextInt(900000), 36).toUpperCase(Locale.ROOT));
                award(created, "welcome", "Welcome aboard", 10);
                s.send(exchange, 201, signedIn(created));
            }
        });

        server.route("POST", "users/sign_in", (s, exchange, params, account) -> {
            final Map<String, Object> body = s.body(exchange);
            final RewardsServer.Account found = s.findAccount("email", text(body.get("email")).trim().toLowerCase(Locale.ROOT));
            if (found == null || !found.password.equals(text(body.get("password")))) {
                s.error(exchange, 401, "invalid_credentials", "The email or password is wrong.");
            } else {
                s.send(exchange, 200, signedIn(found));
            }
        });

        server.route("POST", "users/password", (s, exchange, params, account) -> {
            final String email = text(s.body(exchange).get("email")).trim().toLowerCase(Locale.ROOT);
            if (s.findAccount("email", email) == null) {
                s.error(exchange, 404, "email_not_found", "No account uses this email.");
            } else {
                System.out.println("[rewards server] password reset mail to " + email);
                s.send(exchange, 200, message("We sent password reset instructions to " + email + "."));
            }
        });

        server.route("GET", "user", (s, exchange, params, account) -> {
            if (signedOut(s, exchange, account)) {
                return;
            }
            final Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("user", account.user);
            s.send(exchange, 200, answer);
        });

        server.route("PUT", "user", (s, exchange, params, account) -> {
            if (signedOut(s, exchange, account)) {
                return;
            }
            final String username = text(s.body(exchange).get("username")).trim();
            if (username.isEmpty()) {
                s.error(exchange, 422, "invalid_username", "Enter a username.");
                return;
            }
            account.user.put("username", username);
            final Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("user", account.user);
            s.send(exchange, 200, answer);
        });

        server.route("GET", "user/achievements", (s, exchange, params, account) -> {
            if (signedOut(s, exchange, account)) {
                return;
            }
            final Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("achievements", account.user.get("achievements"));
            s.send(exchange, 200, answer);
        });

        server.route("POST", "user/phone", (s, exchange, params, account) -> {
            if (signedOut(s, exchange, account)) {
                return;
            }
            final String phone = text(s.body(exchange).get("phone")).replaceAll("[\\s().-]", "");
            if (!phone.matches("\\+?[0-9]{7,15}")) {
                s.error(exchange, 422, "invalid_phone", "Enter a valid phone number.");
                return;
            }
            final String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            codes.put(account.token, new String[] { phone, code });
            System.out.println("[rewards server] SMS to " + phone + ": your verification code is " + code);
            s.send(exchange, 200, message("We sent a code to " + phone + "."));
        });

        server.route("POST", "user/phone/verify", (s, exchange, params, account) -> {
            if (signedOut(s, exchange, account)) {
                return;
            }
            final String[] sent = codes.get(account.token);
            if (sent == null) {
                s.error(exchange, 409, "no_code", "Ask for a code first.");
            } else if (!sent[1].equals(text(s.body(exchange).get("code")).trim())) {
                s.error(exchange, 422, "invalid_code", "The code is wrong.");
            } else {
                codes.remove(account.token);
                account.user.put("phone", sent[0]);
                account.user.put("phone_verified", true);
                final Map<String, Object> answer = message("Your phone number is verified.");
                answer.put("user", account.user);
                s.send(exchange, 200, answer);
            }
        });
    }

    static void addPoints(final RewardsServer.Account account, final int points) {
        final Object held = account.user.get("points");
        account.user.put("points", (held instanceof Number ? ((Number) held).intValue() : 0) + points);
    }

    /** Gives the account an unclaimed achievement, once. */
    @SuppressWarnings("unchecked")
    static void award(final RewardsServer.Account account, final String id, final String name, final int points) {
        final List<Object> achievements = (List<Object>) account.user.get("achievements");
        for (final Object held : achievements) {
            if (id.equals(((Map<String, Object>) held).get("id"))) {
                return;
            }
        }
        final Map<String, Object> achievement = new LinkedHashMap<String, Object>();
        achievement.put("id", id);
        achievement.put("name", name);
        achievement.put("points", points);
        achievement.put("claimed", false);
        achievements.add(achievement);
    }

    static String text(final Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /** Refuses the request when it carries no known token. */
    static boolean signedOut(final RewardsServer server, final HttpExchange exchange, final RewardsServer.Account account)
            throws IOException {
        if (account == null) {
            server.error(exchange, 401, "unauthorized", "Sign in first");
            return true;
        }
        return false;
    }

    private static Map<String, Object> signedIn(final RewardsServer.Account account) {
        final Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("token", account.token);
        answer.put("user", account.user);
        return answer;
    }

    private static Map<String, Object> message(final String message) {
        final Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("message", message);
        return answer;
    }
}
