package com.galbevel.tracemusic.core.request;

import org.json.JSONObject;

import com.galbevel.tracemusic.api.request.ApiRequest;
import com.galbevel.tracemusic.api.request.HttpMethod;
import com.galbevel.tracemusic.core.model.LocalChart;

/**
 * Fetches one local chart with its tracks.
 */
public class LocalChartDetailRequest extends ApiRequest {

    private final long id;
    private LocalChart result;

    public LocalChartDetailRequest(String baseUrl, long id) {
        this.id = id;
        setUri(baseUrl + "/localchart?id=" + id);
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.Get;
    }

    @Override
    public boolean parseResponse(String response, Integer statusCode) {
        JSONObject reply = readReply(response, statusCode);
        result = reply != null ? LocalChart.fromJson(reply.optJSONObject("localchart")) : null;
        return result != null;
    }

    public long getId() {
        return id;
    }

    public LocalChart getResult() {
        return result;
    }
}
