package com.galbevel.tracemusic.core.model;

import java.util.ArrayList;

/**
 * Anything that holds tracks and can be listed: a collection, or one row of a list screen.
 */
public class TrackItem {

    private long id;
    private String title;
    private ArrayList<Track> tracks = new ArrayList<Track>();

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

    public ArrayList<Track> getTracks() {
        return tracks;
    }

    public void setTracks(ArrayList<Track> tracks) {
        this.tracks = tracks;
    }
}
