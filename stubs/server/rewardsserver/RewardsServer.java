package rewardsserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the rewards server, which can't be had here: a small HTTP server on this machine
 * (loopback only) that answers the endpoints the SDK calls under /api/v1/apps/:appid/, keeping its
 * accounts in memory. Each area's routes register themselves from their own class. Run it with
 * main(port); tests start it in-process on a free port.
 */
public class RewardsServer {

    /** Answers one request; params holds the query and the :name parts of the route's path. */
    public interface Route {
        void handle(RewardsServer server, HttpExchange exchange, Map<String, String> params, Account account) throws IOException;
    }

    /** One user account with the JSON objects the SDK reads. */
    public static class Account {
        public final String token = UUID.randomUUID().toString();
        public String password;
        public final Map<String, Object> user = new LinkedHashMap<String, Object>();
        public final Map<String, Object> tags = new LinkedHashMap<String, Object>();
        public final Map<String, Object> meta = new LinkedHashMap<String, Object>();
    }

    private static final String PREFIX = "/api/v1/apps/";

    public final Gson gson = new Gson();
    /** Accounts by token. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final List<String[]> patterns = new ArrayList<String[]>();
    private final List<Route> routes = new ArrayList<Route>();
    private final HttpServer http;

    public RewardsServer(final int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::dispatch);
    }

    public static RewardsServer start(final int port) throws IOException {
        final RewardsServer server = new RewardsServer(port);
        // Each area's routes, one line each.
        SessionRoutes.register(server);
        UserRoutes.register(server);
        PlacesRoutes.register(server);
        PortalRoutes.register(server);
        MMCUserRoutes.register(server);
        GeofenceRoutes.register(server);
        server.http.start();
        return server;
    }

    public static void main(final String[] args) throws IOException {
        final RewardsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Rewards server stand-in on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a route: method and a path under /api/v1/apps/:appid/ such as "me" or "venues/:id". */
    public void route(final String method, final String path, final Route route) {
        patterns.add(new String[] { method, path });
        routes.add(route);
    }

    public Account newAccount() {
        final Account account = new Account();
        accounts.put(account.token, account);
        return account;
    }

    public Account findAccount(final String field, final Object value) {
        for (final Account account : accounts.values()) {
            if (value != null && value.equals(account.user.get(field))) {
                return account;
            }
        }
        return null;
    }

    /** A data file that ships beside this class: from the class path when copied there, else from the project's folder. */
    static String data(final String name) throws IOException {
        try (InputStream in = RewardsServer.class.getResourceAsStream(name)) {
            return in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : new String(Files.readAllBytes(Paths.get("stubs/server/rewardsserver", name)), StandardCharsets.UTF_8);
        }
    }

    public Map<String, Object> body(final HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            final String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            final Map<String, Object> map = gson.fromJson(text, new TypeToken<Map<String, Object>>() { }.getType());
            return map == null ? new LinkedHashMap<String, Object>() : map;
        }
    }

    public void send(final HttpExchange exchange, final int code, final Object answer) throws IOException {
        send(exchange, code, "application/json", gson.toJson(answer));
    }

    public void send(final HttpExchange exchange, final int code, final String type, final String text) throws IOException {
        final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An error in the shape the SDK reads: {"errors": {"code": ..., "message": ...}}. */
    public void error(final HttpExchange exchange, final int status, final String code, final String message) throws IOException {
        final Map<String, Object> errors = new LinkedHashMap<String, Object>();
        errors.put("code", code);
        errors.put("message", message);
        final Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("errors", errors);
        send(exchange, status, answer);
    }

    private void dispatch(final HttpExchange exchange) throws IOException {
        try {
            final String path = exchange.getRequestURI().getRawPath();
            if (!path.startsWith(PREFIX) || path.indexOf('/', PREFIX.length()) < 0) {
                error(exchange, 404, "not_found", "No route for " + path);
                return;
            }
            final String[] parts = path.substring(path.indexOf('/', PREFIX.length()) + 1).split("/");
            final Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
            params.put("appid", path.substring(PREFIX.length(), path.indexOf('/', PREFIX.length())));
            for (int i = 0; i < routes.size(); i++) {
                final String[] pattern = patterns.get(i);
                if (pattern[0].equals(exchange.getRequestMethod()) && matches(pattern[1].split("/"), parts, params)) {
                    final String auth = exchange.getRequestHeaders().getFirst("Authorization");
                    final Account account = auth == null ? null : accounts.get(auth.replaceFirst("^Token ", ""));
                    routes.get(i).handle(this, exchange, params, account);
                    return;
                }
            }
            error(exchange, 404, "not_found", "No route for " + exchange.getRequestMethod() + " " + path);
        } catch (final RuntimeException e) {
            error(exchange, 500, "server_error", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static boolean matches(final String[] pattern, final String[] parts, final Map<String, String> params) {
        if (pattern.length != parts.length) {
            return false;
        }
        final Map<String, String> found = new LinkedHashMap<String, String>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith(":")) {
                found.put(pattern[i].substring(1), decode(parts[i]));
            } else if (!pattern[i].equals(parts[i])) {
                return false;
            }
        }
        params.putAll(found);
        return true;
    }

    private static Map<String, String> query(final String raw) {
        final Map<String, String> params = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (final String pair : raw.split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        return params;
    }

    private static String decode(final String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
