/*
 * Fetches one chart by id from /chart and keeps the id, so a caller can match the result to the
 * chart it asked for.
 */
package com.galbevel.tracemusic.core.request;

import com.galbevel.tracemusic.api.request.ItemRequest;
import com.galbevel.tracemusic.core.model.Chart;

/**
 * Fetches one chart with its tracks.
 */
public class ChartDetailRequest extends ItemRequest<Chart> {

    private final long id;

    public ChartDetailRequest(String baseUrl, long id) {
        super(baseUrl + "/chart?id=" + id, "chart", Chart::fromJson);
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
