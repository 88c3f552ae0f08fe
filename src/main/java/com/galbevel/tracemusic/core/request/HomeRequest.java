/*
 * Gets the four home-screen lists from one GET on /home for the given start and end, and holds
 * them for the caller after parseResponse.
 */
package com.galbevel.tracemusic.core.request;

import java.util.ArrayList;

import org.json.JSONObject;

import com.galbevel.tracemusic.api.request.ApiRequest;
import com.galbevel.tracemusic.api.request.HttpMethod;
import com.galbevel.tracemusic.core.model.Album;
import com.galbevel.tracemusic.core.model.Chart;
import com.galbevel.tracemusic.core.model.Diary;
import com.galbevel.tracemusic.core.model.Playlist;

/**
 * Fetches what the home screen shows: albums, charts, diaries and playlists.
 */
public class HomeRequest extends ApiRequest {

    private ArrayList<Album> albums;
    private ArrayList<Chart> charts;
    private ArrayList<Diary> diaries;
    private ArrayList<Playlist> playlists;

    public HomeRequest(String baseUrl, long start, long end) {
        // start and end go into the query as decimal numbers, so start 0 and end 20 give
        // /home?start=0&end=20.
        setUri(baseUrl + "/home?start=" + start + "&end=" + end);
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.Get;
    }

    @Override
    public boolean parseResponse(String response, Integer statusCode) {
        JSONObject reply = readReply(response, statusCode);
        // All four lists are set together, and only when readReply returns an object. Before a
        // successful reply every getter returns null, and a failed reply leaves them as they were,
        // so callers should check the boolean result first.
        if (reply != null) {
            albums = readList(reply, "albums", Album::fromJson);
            charts = readList(reply, "charts", Chart::fromJson);
            diaries = readList(reply, "diaries", Diary::fromJson);
            playlists = readList(reply, "playlists", Playlist::fromJson);
        }
        return reply != null;
    }

    public ArrayList<Album> getAlbums() {
        return albums;
    }

    public ArrayList<Chart> getCharts() {
        return charts;
    }

    public ArrayList<Diary> getDiaries() {
        return diaries;
    }

    public ArrayList<Playlist> getPlaylists() {
        return playlists;
    }
}
