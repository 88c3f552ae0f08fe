/*
 * Sets up the list request for all local charts, passing the localcharts URL, the key
 * "localcharts" and LocalChart.fromJson to ListRequest.
 */
package com.galbevel.tracemusic.core.request;

import com.galbevel.tracemusic.api.request.ListRequest;
import com.galbevel.tracemusic.core.model.LocalChart;

/**
 * Fetches the local charts.
 */
public class LocalChartsRequest extends ListRequest<LocalChart> {

    public LocalChartsRequest(String baseUrl) {
        super(baseUrl + "/localcharts", "localcharts", LocalChart::fromJson);
    }
}
