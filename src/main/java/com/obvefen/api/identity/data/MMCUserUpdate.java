package com.obvefen.api.identity.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of the user's profile to change, sent as {"user": {field: value, ...}}.
 */
public class MMCUserUpdate {

    private final Map<String, Object> user = new LinkedHashMap<String, Object>();

    public MMCUserUpdate set(final String field, final Object value) {
        user.put(field, value);
        return this;
    }
}
