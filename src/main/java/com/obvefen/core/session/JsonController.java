package com.obvefen.core.session;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.obvefen.api.ObveFenError;
import com.obvefen.core.controller.ServerResponse;
import com.obvefen.core.controller.ServiceController;
import com.obvefen.net.http.HttpResponse;
import com.obvefen.net.request.RequestConfig;
import com.obvefen.net.request.RequestKind;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A controller whose answers are JSON objects, each handed to one callback with its request's kind:
 * the parsed answer and, when the server refused the request or it could not be made, the error.
 * Each request names its path under the app, with any query in it.
 */
public class JsonController extends ServiceController {

    /** Told of every answer on the main thread; status is 0 and answer null when no answer came. */
    public interface Callback {
        void onAnswer(RequestKind kind, int status, Map<String, Object> answer, ObveFenError error);
    }

    private static final Type MAP = new TypeToken<Map<String, Object>>() { }.getType();

    private final Callback callback;
    private String path;

    public JsonController(final Callback callback) {
        super(null);
        this.callback = callback;
    }

    /** Sends a request to :host/api/v1/apps/:appid/{path}; a GET sends no body. */
    protected synchronized void request(final String method, final RequestKind kind, final String path, final Object body) {
        // baseURL is called from inside the send below, on this thread.
        this.path = path;
        if ("GET".equals(method)) {
            getHttp(kind, null);
        } else if ("PUT".equals(method)) {
            putHttp(kind, body);
        } else {
            postHttp(kind, body);
        }
    }

    /** A JSON body from key, value pairs. */
    protected static Map<String, Object> body(final Object... pairs) {
        final Map<String, Object> body = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return body;
    }

    @Override
    public void baseURL(final RequestConfig config) {
        config.setUrl(":host/api/v1/apps/:appid/" + path);
    }

    @Override
    public void onComplete(final RequestKind kind, final HttpResponse response, final Throwable throwable, final int code,
            final Map<String, List<String>> headers) {
        Map<String, Object> answer;
        try {
            answer = _gson.fromJson(response.getBody(), MAP);
        } catch (final JsonParseException e) {
            callback.onAnswer(kind, code, new LinkedHashMap<String, Object>(), new ObveFenError(ObveFenError.Type.ServerError,
                    "malformed", "The server's answer can't be read (HTTP " + code + ").", null));
            return;
        }
        if (answer == null) {
            answer = new LinkedHashMap<String, Object>();
        }
        final ServerResponse envelope = new ServerResponse(new LinkedHashMap<String, Object>(answer));
        ObveFenError error = null;
        if (code >= 400 || !envelope.isSuccess()) {
            final Map<String, Object> raw = envelope.errors != null ? envelope.errors : envelope.error;
            final Object errorCode = raw == null ? null : raw.get("code");
            final Object message = raw == null ? null : raw.get("message");
            error = new ObveFenError(code == 403 ? ObveFenError.Type.PermissionError : ObveFenError.Type.ServerError,
                    errorCode == null ? "http_" + code : errorCode.toString(),
                    message == null ? "The server refused the request (HTTP " + code + ")." : message.toString(), raw);
        }
        callback.onAnswer(kind, code, answer, error);
    }

    @Override
    public void onRequestFailed(final ObveFenError error, final Object userData) {
        callback.onAnswer(((RequestConfig) userData).getKind(), 0, null, error);
    }
}
