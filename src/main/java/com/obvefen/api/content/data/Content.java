package com.obvefen.api.content.data;

import java.util.Map;

/**
 * A piece of content the server offers: its ids, name, type, state, weight, texts, image, metadata
 * and times.
 */
public interface Content {

    enum ContentState {
        LIVE,
        PREVIEW,
        UNKNOWN
    }

    String getID();

    String getExternalID();

    String getName();

    String getType();

    ContentState getState();

    String getDescription();

    int getWeight();

    String getImageURL();

    Map<String, Object> getMetadata();

    String getCreatedTime();

    String getExpiresTime();

    String getUpdatedTime();
}
