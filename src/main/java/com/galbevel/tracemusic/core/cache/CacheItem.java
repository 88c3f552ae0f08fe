package com.galbevel.tracemusic.core.cache;

import com.galbevel.tracemusic.core.model.Track;

import java.util.Hashtable;

/**
 * A url to be kept in a CacheStore, with the values its listener needs to place it ("Track",
 * "Tracklist"). An item holding a Track links itself to it, so the track can report and change
 * its own download.
 */
public class CacheItem {

    private final String url;
    private final Hashtable<String, Object> values;
    private final boolean preview;
    private CacheListener listener;

    // the store the item was last added to or checked with contains
    CacheStore store;

    public CacheItem(String url, Hashtable<String, Object> values, boolean preview) {
        this.url = url;
        this.values = values;
        this.preview = preview;

        if (values != null && values.get("Track") instanceof Track) {
            ((Track) values.get("Track")).setDownload(this);
        }
    }

    public String getUrl() {
        return url;
    }

    public Hashtable<String, Object> getValues() {
        return values;
    }

    public boolean isPreview() {
        return preview;
    }

    public CacheListener getListener() {
        return listener;
    }

    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    public CacheStore getStore() {
        return store;
    }
}
