package com.galbevel.tracemusic.core.request;

import java.util.ArrayList;

import org.json.JSONObject;

import com.galbevel.tracemusic.api.request.ApiRequest;
import com.galbevel.tracemusic.api.request.HttpMethod;
import com.galbevel.tracemusic.core.model.Album;

/**
 * Fetches the albums of the catalogue.
 */
public class AlbumsRequest extends ApiRequest {

    private ArrayList<Album> result;

    public AlbumsRequest(String baseUrl) {
        setUri(baseUrl + "/albums");
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.Get;
    }

    @Override
    public boolean parseResponse(String response, Integer statusCode) {
        JSONObject reply = readReply(response, statusCode);
        if (reply != null) {
            result = readList(reply, "albums", Album::fromJson);
        }
        return reply != null;
    }

    public ArrayList<Album> getResult() {
        return result;
    }
}
