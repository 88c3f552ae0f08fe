/*
 * A LockedPlaylist is a Tracklist whose fromJson fills a fresh LockedPlaylist and returns null for
 * null input.
 */
package com.galbevel.tracemusic.core.model;

import org.json.JSONObject;

public class LockedPlaylist extends Tracklist {

    public static LockedPlaylist fromJson(JSONObject json) {
        return fromJson(new LockedPlaylist(), json);
    }
}
