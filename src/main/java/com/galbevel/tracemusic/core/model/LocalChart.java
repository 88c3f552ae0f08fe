/*
 * A LocalChart is a Tracklist whose fromJson fills a fresh LocalChart and returns null for null
 * input.
 */
package com.galbevel.tracemusic.core.model;

import org.json.JSONObject;

public class LocalChart extends Tracklist {

    public static LocalChart fromJson(JSONObject json) {
        return fromJson(new LocalChart(), json);
    }
}
