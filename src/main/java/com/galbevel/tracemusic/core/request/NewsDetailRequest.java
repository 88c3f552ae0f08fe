/*
 * Sets up the item request for one news item: the id goes into the newsitem URL, passed with
 * "newsitem" and News.fromJson.
 */
package com.galbevel.tracemusic.core.request;

import com.galbevel.tracemusic.api.request.ItemRequest;
import com.galbevel.tracemusic.core.model.News;

/**
 * Fetches one news item.
 */
public class NewsDetailRequest extends ItemRequest<News> {

    private final long id;

    public NewsDetailRequest(String baseUrl, long id) {
        // With id 7 the URI is baseUrl + "/newsitem?id=7"; getId returns the same id.
        super(baseUrl + "/newsitem?id=" + id, "newsitem", News::fromJson);
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
