/*
 * Fetches the chart list from /charts, passing the name charts and Chart::fromJson to ListRequest.
 */
package com.galbevel.tracemusic.core.request;

import com.galbevel.tracemusic.api.request.ListRequest;
import com.galbevel.tracemusic.core.model.Chart;

/**
 * Fetches the charts.
 */
public class ChartsRequest extends ListRequest<Chart> {

    public ChartsRequest(String baseUrl) {
        super(baseUrl + "/charts", "charts", Chart::fromJson);
    }
}
