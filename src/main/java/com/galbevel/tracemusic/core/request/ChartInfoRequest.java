package com.galbevel.tracemusic.core.request;

import org.json.JSONObject;

import com.galbevel.tracemusic.api.request.ApiRequest;
import com.galbevel.tracemusic.api.request.HttpMethod;
import com.galbevel.tracemusic.core.model.Chart;

/**
 * Fetches the information of one chart.
 */
public class ChartInfoRequest extends ApiRequest {

    private Chart result;

    public ChartInfoRequest(String baseUrl, long id) {
        setUri(baseUrl + "/chartinfo?id=" + id);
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

    public Chart getResult() {
        return result;
    }
}
