package com.galbevel.tracemusic.core.request;

import java.util.ArrayList;

import org.json.JSONObject;

import com.galbevel.tracemusic.api.request.ApiRequest;
import com.galbevel.tracemusic.api.request.HttpMethod;
import com.galbevel.tracemusic.core.model.Diary;

/**
 * Fetches the diaries.
 */
public class DiariesRequest extends ApiRequest {

    private ArrayList<Diary> result;

    public DiariesRequest(String baseUrl) {
        setUri(baseUrl + "/diaries");
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.Get;
    }

    @Override
    public boolean parseResponse(String response, Integer statusCode) {
        JSONObject reply = readReply(response, statusCode);
        if (reply != null) {
            result = readList(reply, "diaries", Diary::fromJson);
        }
        return reply != null;
    }

    public ArrayList<Diary> getResult() {
        return result;
    }
}
