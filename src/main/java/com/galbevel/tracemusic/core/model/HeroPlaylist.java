/*
 * A HeroPlaylist is a Tracklist whose fromJson fills a fresh HeroPlaylist and returns null for
 * null input.
 */
package com.galbevel.tracemusic.core.model;

import org.json.JSONObject;

public class HeroPlaylist extends Tracklist {

    public static HeroPlaylist fromJson(JSONObject json) {
        return fromJson(new HeroPlaylist(), json);
    }
}
