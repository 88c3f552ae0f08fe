package com.galbevel.tracemusic.core.request;

import java.util.ArrayList;

import org.json.JSONObject;

import com.galbevel.tracemusic.api.request.ApiRequest;
import com.galbevel.tracemusic.api.request.HttpMethod;
import com.galbevel.tracemusic.core.model.Feature;

/**
 * Fetches the featured items.
 */
public class FeaturesRequest extends ApiRequest {

    private ArrayList<Feature> result;

    public FeaturesRequest(String baseUrl) {
        setUri(baseUrl + "/features");
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.Get;
    }

    @Override
    public boolean parseResponse(String response, Integer statusCode) {
        JSONObject reply = readReply(response, statusCode);
        if (reply != null) {
            result = readList(reply, "features", Feature::fromJson);
        }
        return reply != null;
    }

    public ArrayList<Feature> getResult() {
        return result;
    }
}
