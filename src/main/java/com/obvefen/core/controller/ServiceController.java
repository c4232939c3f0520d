package com.obvefen.core.controller;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.obvefen.api.ObveFen;
import com.obvefen.api.ObveFenError;
import com.obvefen.net.http.HttpResponse;
import com.obvefen.net.request.RequestConfig;
import com.obvefen.net.request.RequestKind;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the SDK's controllers. getHttp, putHttp and postHttp send a request in the background with
 * a Gson body; baseURL sets its url, whose :host and :appid placeholders are filled from the
 * session's settings. The answer comes back on the main thread through onComplete, or through
 * onRequestFailed when the request could not be made.
 */
public abstract class ServiceController {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    protected final WeakReference<ControllerListener> _managerListener;
    protected final Gson _gson = new Gson();
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected ServiceController(final ControllerListener listener) {
        _managerListener = new WeakReference<ControllerListener>(listener);
    }

    public abstract void onComplete(RequestKind requestKind, HttpResponse response, Throwable throwable, int code, Map<String, List<String>> headers);

    public abstract void onRequestFailed(ObveFenError error, Object userData);

    public abstract void baseURL(RequestConfig config);

    protected void getHttp(final RequestKind kind, final Object body) {
        send(new RequestConfig(kind, "GET", body));
    }

    protected void putHttp(final RequestKind kind, final Object body) {
        send(new RequestConfig(kind, "PUT", body));
    }

    protected void postHttp(final RequestKind kind, final Object body) {
        send(new RequestConfig(kind, "POST", body));
    }

    private void send(final RequestConfig config) {
        baseURL(config);
        final ObveFen session = ObveFen.getInstance();
        final String url = config.getUrl() == null ? null
                : config.getUrl().replace(":host", session.getHost()).replace(":appid", session.getAppId());
        final String token = session.getAuthToken();
        final String json = config.getBody() == null ? null : _gson.toJson(config.getBody());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(config.getMethod());
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestProperty("Accept", "application/json");
                    if (token != null) {
                        connection.setRequestProperty("Authorization", "Token " + token);
                    }
                    if (json != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(json.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    final int code = connection.getResponseCode();
                    final InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    final HttpResponse response = new HttpResponse(code, read(in));
                    final Map<String, List<String>> headers = connection.getHeaderFields();
                    connection.disconnect();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onComplete(config.getKind(), response, null, code, headers);
                        }
                    });
                } catch (final IOException | RuntimeException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onRequestFailed(new ObveFenError(ObveFenError.Type.Unknown, null,
                                    "Request failed: " + e, null), config);
                        }
                    });
                }
            }
        });
    }

    private static String read(final InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
