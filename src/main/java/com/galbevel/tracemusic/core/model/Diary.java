/*
 * A Diary is a Tracklist whose fromJson fills a fresh Diary and returns null for null input.
 */
package com.galbevel.tracemusic.core.model;

import org.json.JSONObject;

public class Diary extends Tracklist {

    public static Diary fromJson(JSONObject json) {
        return fromJson(new Diary(), json);
    }
}
