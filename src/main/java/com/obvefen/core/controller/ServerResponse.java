package com.obvefen.core.controller;

import java.util.Map;

/**
 * The envelope of a server answer: a success flag and, on failure, the "error" and "errors" maps.
 * Each key is taken out of the map it is read from.
 */
public class ServerResponse {
    public final boolean success;
    public final Map<String, Object> error;
    public final Map<String, Object> errors;

    @SuppressWarnings("unchecked")
    public ServerResponse(final Map<String, Object> map) {
        final Object flag = map.remove("success");
        this.error = (Map<String, Object>) map.remove("error");
        this.errors = (Map<String, Object>) map.remove("errors");
        this.success = flag == null ? error == null && errors == null : Boolean.TRUE.equals(flag);
    }

    public boolean isSuccess() {
        return success;
    }
}
