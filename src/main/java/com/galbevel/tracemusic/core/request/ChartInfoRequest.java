/*
 * Fetches one chart by id from /chartinfo, parsed with Chart::fromJson; unlike ChartDetailRequest,
 * it does not keep the id.
 */
package com.galbevel.tracemusic.core.request;

import com.galbevel.tracemusic.api.request.ItemRequest;
import com.galbevel.tracemusic.core.model.Chart;

/**
 * Fetches the information of one chart.
 */
public class ChartInfoRequest extends ItemRequest<Chart> {

    public ChartInfoRequest(String baseUrl, long id) {
        super(baseUrl + "/chartinfo?id=" + id, "chart", Chart::fromJson);
    }
}
