package com.galbevel.tracemusic.core.request;

import java.util.ArrayList;

import org.json.JSONObject;

import com.galbevel.tracemusic.api.request.ApiRequest;
import com.galbevel.tracemusic.api.request.HttpMethod;
import com.galbevel.tracemusic.core.model.LocalChart;

/**
 * Fetches the local charts.
 */
public class LocalChartsRequest extends ApiRequest {

    private ArrayList<LocalChart> result;

    public LocalChartsRequest(String baseUrl) {
        setUri(baseUrl + "/localcharts");
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.Get;
    }

    @Override
    public boolean parseResponse(String response, Integer statusCode) {
        JSONObject reply = readReply(response, statusCode);
        if (reply != null) {
            result = readList(reply, "localcharts", LocalChart::fromJson);
        }
        return reply != null;
    }

    public ArrayList<LocalChart> getResult() {
        return result;
    }
}
