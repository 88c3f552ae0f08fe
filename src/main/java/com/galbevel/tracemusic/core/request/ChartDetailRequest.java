package com.galbevel.tracemusic.core.request;

import org.json.JSONObject;

import com.galbevel.tracemusic.api.request.ApiRequest;
import com.galbevel.tracemusic.api.request.HttpMethod;
import com.galbevel.tracemusic.core.model.Chart;

/**
 * Fetches one chart with its tracks.
 */
public class ChartDetailRequest extends ApiRequest {

    private final long id;
    private Chart result;

    public ChartDetailRequest(String baseUrl, long id) {
        this.id = id;
        setUri(baseUrl + "/chart?id=" + id);
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.Get;
    }

    @Override
    public boolean parseResponse(String response, Integer statusCode) {
        JSONObject reply = readReply(response, statusCode);
        result = reply != null ? Chart.fromJson(reply.optJSONObject("chart")) : null;
        return result != null;
    }

    public long getId() {
        return id;
    }

    public Chart getResult() {
        return result;
    }
}
