package com.galbevel.tracemusic.core.request;

import org.json.JSONObject;

import com.galbevel.tracemusic.api.request.ApiRequest;
import com.galbevel.tracemusic.api.request.HttpMethod;
import com.galbevel.tracemusic.core.model.Diary;

/**
 * Fetches one diary with its tracks.
 */
public class DiaryDetailRequest extends ApiRequest {

    private final long id;
    private Diary result;

    public DiaryDetailRequest(String baseUrl, long id) {
        this.id = id;
        setUri(baseUrl + "/diary?id=" + id);
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.Get;
    }

    @Override
    public boolean parseResponse(String response, Integer statusCode) {
        JSONObject reply = readReply(response, statusCode);
        result = reply != null ? Diary.fromJson(reply.optJSONObject("diary")) : null;
        return result != null;
    }

    public long getId() {
        return id;
    }

    public Diary getResult() {
        return result;
    }
}
