package com.galbevel.tracemusic.core.request;

import java.util.ArrayList;

import org.json.JSONObject;

import com.galbevel.tracemusic.api.request.ApiRequest;
import com.galbevel.tracemusic.api.request.HttpMethod;
import com.galbevel.tracemusic.core.model.Playlist;

/**
 * Fetches the playlists a user made.
 */
public class UserPlaylistsRequest extends ApiRequest {

    private ArrayList<Playlist> result;

    public UserPlaylistsRequest(String baseUrl, String userIdText) {
        setUri(baseUrl + "/userplaylists?userid=" + userIdText);
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.Get;
    }

    @Override
    public boolean parseResponse(String response, Integer statusCode) {
        JSONObject reply = readReply(response, statusCode);
        if (reply != null) {
            result = readList(reply, "playlists", Playlist::fromJson);
        }
        return reply != null;
    }

    public ArrayList<Playlist> getResult() {
        return result;
    }
}
