package com.obvefen.core.identity.data;

import com.obvefen.api.identity.data.MMCUser;
import com.obvefen.core.JsonUtils;

import java.util.Map;

/**
 * The user's profile read from the "user" map of a server answer.
 */
public class CoreMMCUser implements MMCUser {

    private final Map<String, Object> fields;

    private CoreMMCUser(final Map<String, Object> fields) {
        this.fields = fields;
    }

    /** Null for a null map. */
    public static MMCUser make(final Map<String, Object> data) {
        return data == null ? null : new CoreMMCUser(data);
    }

    @Override
    public String getID() {
        return JsonUtils.asString(fields.get("id"));
    }

    @Override
    public String getEmail() {
        return JsonUtils.asString(fields.get("email"));
    }

    @Override
    public String getUsername() {
        return JsonUtils.asString(fields.get("username"));
    }
}
