package com.obvefen.network;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * A JSON object answered by the server, read key by key.
 */
public class ApiResponse {

    private final JSONObject json;

    public ApiResponse(final JSONObject json) {
        this.json = json;
    }

    public Iterator<String> keys() {
        return json.keys();
    }

    /** The value under the key (a JSONArray, JSONObject, String, number or boolean), or null. */
    public Object get(final String key) {
        return json.opt(key);
    }
}
