package com.galbevel.tracemusic.core.request;

import org.json.JSONObject;

import com.galbevel.tracemusic.api.request.ApiRequest;
import com.galbevel.tracemusic.api.request.HttpMethod;
import com.galbevel.tracemusic.core.model.News;

/**
 * Fetches one news item.
 */
public class NewsDetailRequest extends ApiRequest {

    private final long id;
    private News result;

    public NewsDetailRequest(String baseUrl, long id) {
        this.id = id;
        setUri(baseUrl + "/newsitem?id=" + id);
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.Get;
    }

    @Override
    public boolean parseResponse(String response, Integer statusCode) {
        JSONObject reply = readReply(response, statusCode);
        result = reply != null ? News.fromJson(reply.optJSONObject("newsitem")) : null;
        return result != null;
    }

    public long getId() {
        return id;
    }

    public News getResult() {
        return result;
    }
}
