package com.galbevel.tracemusic.core.request;

import java.util.ArrayList;

import org.json.JSONObject;

import com.galbevel.tracemusic.api.request.ApiRequest;
import com.galbevel.tracemusic.api.request.HttpMethod;
import com.galbevel.tracemusic.core.model.HeroPlaylist;

/**
 * Fetches the hero playlists.
 */
public class HeroPlaylistsRequest extends ApiRequest {

    private ArrayList<HeroPlaylist> result;

    public HeroPlaylistsRequest(String baseUrl) {
        setUri(baseUrl + "/heroplaylists");
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.Get;
    }

    @Override
    public boolean parseResponse(String response, Integer statusCode) {
        JSONObject reply = readReply(response, statusCode);
        if (reply != null) {
            result = readList(reply, "heroplaylists", HeroPlaylist::fromJson);
        }
        return reply != null;
    }

    public ArrayList<HeroPlaylist> getResult() {
        return result;
    }
}
