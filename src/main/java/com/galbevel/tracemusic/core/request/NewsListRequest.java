/*
 * Sets up the list request for all news items with the news URL, the key "news" and News.fromJson.
 */
package com.galbevel.tracemusic.core.request;

import com.galbevel.tracemusic.api.request.ListRequest;
import com.galbevel.tracemusic.core.model.News;

/**
 * Fetches the news list.
 */
public class NewsListRequest extends ListRequest<News> {

    public NewsListRequest(String baseUrl) {
        super(baseUrl + "/news", "news", News::fromJson);
    }
}
