/*
 * Turns one decoded JSON map into a read-only Content value. The constructor pulls each known key
 * out of the map into a field, and the getters return those fields. The state string is mapped to
 * a ContentState enum only when it is read. Times are kept as raw strings and are not parsed.
 */
package com.obvefen.core.content;

import com.obvefen.api.content.data.Content;
import com.obvefen.api.content.data.Content.ContentState;
import com.obvefen.core.JsonUtils;

import java.util.Map;

/**
 * ContentRecord
 * <p/>
 * Internal data representation class
 *
 */
public class ContentRecord implements Content {
    private String id;
    private String externalId;
    private String name;
    private String type;
    private String state;
    private int weight;
    private String description;
    private String imageUrl;
    private String createdTime;
    private String updatedTime;
    private String expiresTime;
    Map<String, Object> metadata;

    /**
     * creates a new content record instance
     * @param data a data map
     * @return a new content record instance from specified data
     */
    public static Content fromMap(final Map data) {
        // A null map yields null instead of a record, so callers must null-check the result.
        return (data == null) ? null : new ContentRecord(data);
    }

    // use ContentRecord.fromMap(map) to create instance
    protected ContentRecord(Map data) {
        // Keys are removed, not just read, so the caller's map is changed: after this runs it
        // holds only keys not listed here. Fields other than id, externalId and weight are cast
        // directly, so a non-string value throws ClassCastException.
        id = JsonUtils.asString(data.remove("id"));
        externalId = JsonUtils.asString(data.remove("external_id"));
        name = (String)data.remove("name");
        type = (String)data.remove("type");
        state = (String)data.remove("state");
        weight = JsonUtils.asInt(data.remove("weight"), 0);
        description = (String)data.remove("description");
        // The JSON key is "image", and expiry below is read from "expires_on".
        imageUrl = (String)data.remove("image");
        createdTime = (String)data.remove("created_at");
        updatedTime = (String)data.remove("updated_at");
        expiresTime = (String)data.remove("expires_on");
        metadata = (Map)data.remove("metadata");
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String getExternalID() {
        return externalId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public ContentState getState() {

        // Matching is exact and case-sensitive: "live" gives LIVE and "preview" gives PREVIEW.
        // Null or any other string, such as "Live", gives UNKNOWN.
        return (state == null) ? ContentState.UNKNOWN : state.equals("live") ? ContentState.LIVE :
               state.equals("preview") ? ContentState.PREVIEW : ContentState.UNKNOWN;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public String getImageURL() {
        return imageUrl;
    }

    @Override
    public Map<String, Object> getMetadata() {
        return metadata;
    }

    @Override
    public String getCreatedTime() {
        return createdTime;
    }

    @Override
    public String getExpiresTime() {
        return expiresTime;
    }

    @Override
    public String getUpdatedTime() {
        return updatedTime;
    }
}
