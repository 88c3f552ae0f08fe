/*
 * Fetches the album list from /albums, passing the name albums and Album::fromJson to ListRequest.
 */
package com.galbevel.tracemusic.core.request;

import com.galbevel.tracemusic.api.request.ListRequest;
import com.galbevel.tracemusic.core.model.Album;

/**
 * Fetches the albums of the catalogue.
 */
public class AlbumsRequest extends ListRequest<Album> {

    public AlbumsRequest(String baseUrl) {
        super(baseUrl + "/albums", "albums", Album::fromJson);
    }
}
