package com.obvefen.api;

import java.util.Map;

/**
 * An error reported by the SDK: its type, the server's code and message, and the raw error payload
 * the server sent, when there is one.
 */
public class ObveFenError {

    public enum Type {
        ServerError,
        PermissionError,
        Unknown
    }

    private final Type type;
    private final String code;
    private final String message;
    private final Map<String, Object> raw;

    public ObveFenError(final String message) {
        this(Type.Unknown, null, message, null);
    }

    public ObveFenError(final Type type, final String code, final String message, final Map<String, Object> raw) {
        this.type = type;
        this.code = code;
        this.message = message;
        this.raw = raw;
    }

    public Type getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, Object> getRaw() {
        return raw;
    }
}
