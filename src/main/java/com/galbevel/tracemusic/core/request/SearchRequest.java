/*
 * Sends a GET search for a text and keeps the reply's "result" string. The query is URL-encoded
 * into the URI, and parseResponse stores the text that getResult hands back.
 */
package com.galbevel.tracemusic.core.request;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import com.galbevel.tracemusic.api.request.ApiRequest;
import com.galbevel.tracemusic.api.request.HttpMethod;

/**
 * Searches the catalogue for a text; the result is the server's answer as text.
 */
public class SearchRequest extends ApiRequest {

    private String result;

    public SearchRequest(String baseUrl, String query) {
        // Encoding as UTF-8 keeps spaces and symbols from breaking the query; "rock & roll"
        // becomes q=rock+%26+roll.
        setUri(baseUrl + "/search?q=" + URLEncoder.encode(query, StandardCharsets.UTF_8));
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.Get;
    }

    @Override
    public boolean parseResponse(String response, Integer statusCode) {
        JSONObject reply = readReply(response, statusCode);
        if (reply != null) {
            // A reply without "result" still counts as success; only a null reply makes
            // parseResponse return false.
            result = reply.optString("result");
        }
        return reply != null;
    }

    public String getResult() {
        return result;
    }
}
