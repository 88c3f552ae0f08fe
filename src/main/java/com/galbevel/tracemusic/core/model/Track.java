package com.galbevel.tracemusic.core.model;

import org.json.JSONObject;

/**
 * One track, with the URL its audio is streamed or downloaded from.
 */
public class Track {

    private long id;
    private String title;
    private String artist;
    private String url;

    public static Track fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Track track = new Track();
        track.setId(json.optLong("id"));
        track.setTitle(json.optString("title"));
        track.setArtist(json.optString("artist"));
        track.setUrl(json.optString("url"));
        return track;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
