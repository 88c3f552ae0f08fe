package com.galbevel.tracemusic.core.request;

import org.json.JSONObject;

import com.galbevel.tracemusic.api.request.ApiRequest;
import com.galbevel.tracemusic.api.request.HttpMethod;
import com.galbevel.tracemusic.core.model.Competition;

/**
 * Fetches the content of the home screen for a user: the competition, if one is running.
 */
public class ContentRequest extends ApiRequest {

    private Competition result;

    public ContentRequest(String baseUrl, String userIdText) {
        setUri(baseUrl + "/content?userid=" + userIdText);
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.Get;
    }

    @Override
    public boolean parseResponse(String response, Integer statusCode) {
        JSONObject reply = readReply(response, statusCode);
        if (reply != null) {
            result = Competition.fromJson(reply.optJSONObject("competition"));
        }
        return reply != null;
    }

    /**
     * Null when the reply has no competition.
     */
    public Competition getResult() {
        return result;
    }
}
