/*
 * Sets up the list request for one user's playlists, parsed with Playlist.fromJson under the key
 * "playlists".
 */
package com.galbevel.tracemusic.core.request;

import com.galbevel.tracemusic.api.request.ListRequest;
import com.galbevel.tracemusic.core.model.Playlist;

/**
 * Fetches the playlists a user made.
 */
public class UserPlaylistsRequest extends ListRequest<Playlist> {

    public UserPlaylistsRequest(String baseUrl, String userIdText) {
        // userIdText is appended to the URL exactly as given.
        super(baseUrl + "/userplaylists?userid=" + userIdText, "playlists", Playlist::fromJson);
    }
}
