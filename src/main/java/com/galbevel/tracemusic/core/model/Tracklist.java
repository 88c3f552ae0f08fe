package com.galbevel.tracemusic.core.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

/**
 * A collection of tracks by an artist: the common part of albums, charts, diaries and playlists.
 */
public class Tracklist extends TrackItem {

    private String artist;
    private Date lastUpdated;
    private boolean savedOffline;

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public boolean isSavedOffline() {
        return savedOffline;
    }

    public void setSavedOffline(boolean savedOffline) {
        this.savedOffline = savedOffline;
    }

    /**
     * Fills the given collection from a reply object {id, title, artist, lastupdated, tracks}; null
     * when there is no object.
     */
    static <T extends Tracklist> T fromJson(T list, JSONObject json) {
        if (json == null) {
            return null;
        }
        list.setId(json.optLong("id"));
        list.setTitle(json.optString("title"));
        list.setArtist(json.optString("artist"));
        list.setLastUpdated(new Date(json.optLong("lastupdated", System.currentTimeMillis())));

        ArrayList<Track> tracks = new ArrayList<Track>();
        JSONArray array = json.optJSONArray("tracks");
        for (int i = 0; array != null && i < array.length(); i++) {
            Track track = Track.fromJson(array.optJSONObject(i));
            if (track != null) {
                tracks.add(track);
            }
        }
        list.setTracks(tracks);
        return list;
    }
}
