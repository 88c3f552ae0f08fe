package com.galbevel.tracemusic.core.request;

import org.json.JSONObject;

import com.galbevel.tracemusic.api.request.ApiRequest;
import com.galbevel.tracemusic.api.request.HttpMethod;
import com.galbevel.tracemusic.core.model.Playlist;

/**
 * Fetches one playlist with its tracks.
 */
public class PlaylistDetailRequest extends ApiRequest {

    private final long id;
    private Playlist result;

    public PlaylistDetailRequest(String baseUrl, long id) {
        this.id = id;
        setUri(baseUrl + "/playlist?id=" + id);
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.Get;
    }

    @Override
    public boolean parseResponse(String response, Integer statusCode) {
        JSONObject reply = readReply(response, statusCode);
        result = reply != null ? Playlist.fromJson(reply.optJSONObject("playlist")) : null;
        return result != null;
    }

    public long getId() {
        return id;
    }

    public Playlist getResult() {
        return result;
    }
}
