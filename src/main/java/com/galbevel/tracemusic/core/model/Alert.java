/*
 * Holds an immutable id, name and code read from a reply object.
 */
package com.galbevel.tracemusic.core.model;

import org.json.JSONObject;

/**
 * A territory the catalogue is offered in, with its country code.
 */
public class Alert {

    private final long id;
    private final String name;
    private final String code;

    public Alert(long id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    /**
     * Null input gives null. A missing id reads as 0 and a missing name or code as an empty
     * string, so an absent value cannot be told from an empty one.
     */
    public static Alert fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new Alert(json.optLong("id"), json.optString("name"), json.optString("code"));
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
