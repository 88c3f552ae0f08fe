/*
 * Holds an immutable id and title read from a reply object.
 */
package com.galbevel.tracemusic.core.model;

import org.json.JSONObject;

/**
 * A featured item of the catalogue.
 */
public class Feature {

    private final long id;
    private final String title;

    public Feature(long id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Null input gives null. A missing id reads as 0 and a missing title as an empty string.
     */
    public static Feature fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new Feature(json.optLong("id"), json.optString("title"));
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
