package com.galbevel.tracemusic.core.request;

import java.util.ArrayList;

import org.json.JSONObject;

import com.galbevel.tracemusic.api.request.ApiRequest;
import com.galbevel.tracemusic.api.request.HttpMethod;
import com.galbevel.tracemusic.core.model.News;

/**
 * Fetches the news list.
 */
public class NewsListRequest extends ApiRequest {

    private ArrayList<News> result;

    public NewsListRequest(String baseUrl) {
        setUri(baseUrl + "/news");
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.Get;
    }

    @Override
    public boolean parseResponse(String response, Integer statusCode) {
        JSONObject reply = readReply(response, statusCode);
        if (reply != null) {
            result = readList(reply, "news", News::fromJson);
        }
        return reply != null;
    }

    public ArrayList<News> getResult() {
        return result;
    }
}
