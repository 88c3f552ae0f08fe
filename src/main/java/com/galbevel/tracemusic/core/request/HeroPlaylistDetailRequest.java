package com.galbevel.tracemusic.core.request;

import org.json.JSONObject;

import com.galbevel.tracemusic.api.request.ApiRequest;
import com.galbevel.tracemusic.api.request.HttpMethod;
import com.galbevel.tracemusic.core.model.HeroPlaylist;

/**
 * Fetches one hero playlist with its tracks.
 */
public class HeroPlaylistDetailRequest extends ApiRequest {

    private final long id;
    private HeroPlaylist result;

    public HeroPlaylistDetailRequest(String baseUrl, long id) {
        this.id = id;
        setUri(baseUrl + "/heroplaylist?id=" + id);
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.Get;
    }

    @Override
    public boolean parseResponse(String response, Integer statusCode) {
        JSONObject reply = readReply(response, statusCode);
        result = reply != null ? HeroPlaylist.fromJson(reply.optJSONObject("heroplaylist")) : null;
        return result != null;
    }

    public long getId() {
        return id;
    }

    public HeroPlaylist getResult() {
        return result;
    }
}
