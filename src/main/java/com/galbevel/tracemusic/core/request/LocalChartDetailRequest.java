/*
 * Sets up the item request for one local chart: the id goes into the localchart URL, and
 * "localchart" with LocalChart.fromJson is passed to ItemRequest.
 */
package com.galbevel.tracemusic.core.request;

import com.galbevel.tracemusic.api.request.ItemRequest;
import com.galbevel.tracemusic.core.model.LocalChart;

/**
 * Fetches one local chart with its tracks.
 */
public class LocalChartDetailRequest extends ItemRequest<LocalChart> {

    private final long id;

    public LocalChartDetailRequest(String baseUrl, long id) {
        // With id 42 the URI is baseUrl + "/localchart?id=42"; the id is also kept for getId.
        super(baseUrl + "/localchart?id=" + id, "localchart", LocalChart::fromJson);
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
