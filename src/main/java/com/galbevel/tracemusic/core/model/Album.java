/*
 * An Album is a Tracklist whose fromJson fills a fresh Album and returns null for null input.
 */
package com.galbevel.tracemusic.core.model;

import org.json.JSONObject;

public class Album extends Tracklist {

    public static Album fromJson(JSONObject json) {
        return fromJson(new Album(), json);
    }
}
