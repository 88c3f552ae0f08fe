/*
 * Fetches the hero playlist list from /heroplaylists, passing the name heroplaylists and
 * HeroPlaylist::fromJson to ListRequest.
 */
package com.galbevel.tracemusic.core.request;

import com.galbevel.tracemusic.api.request.ListRequest;
import com.galbevel.tracemusic.core.model.HeroPlaylist;

/**
 * Fetches the hero playlists.
 */
public class HeroPlaylistsRequest extends ListRequest<HeroPlaylist> {

    public HeroPlaylistsRequest(String baseUrl) {
        super(baseUrl + "/heroplaylists", "heroplaylists", HeroPlaylist::fromJson);
    }
}
