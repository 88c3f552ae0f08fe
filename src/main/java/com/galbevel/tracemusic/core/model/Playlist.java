/*
 * A Playlist is a Tracklist whose fromJson fills a fresh Playlist and returns null for null input.
 */
package com.galbevel.tracemusic.core.model;

import org.json.JSONObject;

public class Playlist extends Tracklist {

    public static Playlist fromJson(JSONObject json) {
        return fromJson(new Playlist(), json);
    }
}
