/*
 * Holds one track parsed from a reply and answers download questions by asking the CacheStore of
 * its linked CacheItem. The link is set only through setDownload, never by fromJson. A freshly
 * parsed track therefore reports that it is not downloading, not queued and not offline, and its
 * cancel and remove calls do nothing until a CacheItem is attached.
 */
package com.galbevel.tracemusic.core.model;

import com.galbevel.tracemusic.core.cache.CacheItem;
import com.galbevel.tracemusic.core.cache.CacheStore;

import org.json.JSONObject;

/**
 * One track, with the URL its audio is streamed or downloaded from.
 */
public class Track {

    private long id;
    private String title;
    private String artist;
    private String url;
    // the cache item of the track's download, linked by the item itself
    private CacheItem download;

    /**
     * Null input gives null; missing keys read as 0 or as an empty string.
     */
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

    public void setDownload(CacheItem download) {
        this.download = download;
    }

    public boolean isDownloading() {
        CacheStore store = downloadStore();
        return store != null && store.isDownloading(download);
    }

    public boolean isQueued() {
        CacheStore store = downloadStore();
        return store != null && store.isQueued(download);
    }

    public void cancelDownload() {
        CacheStore store = downloadStore();
        if (store != null) {
            store.cancel(download);
        }
    }

    public void removeFromQueue() {
        CacheStore store = downloadStore();
        if (store != null) {
            store.removeFromQueue(download);
        }
    }

    /**
     * Whether the track's download is complete in the cache, so it plays offline.
     */
    public boolean isOffline() {
        CacheStore store = downloadStore();
        return store != null && store.contains(download);
    }

    /**
     * Returns null when no CacheItem is linked or the item has no store. Every download method
     * checks for that null, so each one answers false or does nothing in that case.
     */
    private CacheStore downloadStore() {
        return download != null ? download.getStore() : null;
    }
}
