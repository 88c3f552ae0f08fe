package com.galbevel.tracemusic.core.request;

import java.util.ArrayList;

import org.json.JSONObject;

import com.galbevel.tracemusic.api.request.ApiRequest;
import com.galbevel.tracemusic.api.request.HttpMethod;
import com.galbevel.tracemusic.core.model.Chart;

/**
 * Fetches the charts.
 */
public class ChartsRequest extends ApiRequest {

    private ArrayList<Chart> result;

    public ChartsRequest(String baseUrl) {
        setUri(baseUrl + "/charts");
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.Get;
    }

    @Override
    public boolean parseResponse(String response, Integer statusCode) {
        JSONObject reply = readReply(response, statusCode);
        if (reply != null) {
            result = readList(reply, "charts", Chart::fromJson);
        }
        return reply != null;
    }

    public ArrayList<Chart> getResult() {
        return result;
    }
}
