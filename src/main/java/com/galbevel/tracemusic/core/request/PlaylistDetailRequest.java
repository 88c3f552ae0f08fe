/*
 * Sets up the item request for one playlist: the id goes into the playlist URL, passed with
 * "playlist" and Playlist.fromJson to ItemRequest.
 */
package com.galbevel.tracemusic.core.request;

import com.galbevel.tracemusic.api.request.ItemRequest;
import com.galbevel.tracemusic.core.model.Playlist;

/**
 * Fetches one playlist with its tracks.
 */
public class PlaylistDetailRequest extends ItemRequest<Playlist> {

    private final long id;

    public PlaylistDetailRequest(String baseUrl, long id) {
        // With id 15 the URI is baseUrl + "/playlist?id=15"; the id is also kept for getId.
        super(baseUrl + "/playlist?id=" + id, "playlist", Playlist::fromJson);
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
