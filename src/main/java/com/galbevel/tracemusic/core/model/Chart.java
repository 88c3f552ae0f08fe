/*
 * A Chart is a Tracklist whose fromJson fills a fresh Chart and returns null for null input.
 */
package com.galbevel.tracemusic.core.model;

import org.json.JSONObject;

public class Chart extends Tracklist {

    public static Chart fromJson(JSONObject json) {
        return fromJson(new Chart(), json);
    }
}
