/*
 * Fetches one hero playlist by id from /heroplaylist, parsed with HeroPlaylist::fromJson. It keeps
 * the id so a caller can match the result to the playlist it asked for.
 */
package com.galbevel.tracemusic.core.request;

import com.galbevel.tracemusic.api.request.ItemRequest;
import com.galbevel.tracemusic.core.model.HeroPlaylist;

/**
 * Fetches one hero playlist with its tracks.
 */
public class HeroPlaylistDetailRequest extends ItemRequest<HeroPlaylist> {

    private final long id;

    public HeroPlaylistDetailRequest(String baseUrl, long id) {
        super(baseUrl + "/heroplaylist?id=" + id, "heroplaylist", HeroPlaylist::fromJson);
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
