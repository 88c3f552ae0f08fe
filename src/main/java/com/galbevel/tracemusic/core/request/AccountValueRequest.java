/*
 * Gets one number from a GET reply and holds it in value after parseResponse.
 */
package com.galbevel.tracemusic.core.request;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import com.galbevel.tracemusic.api.request.ApiRequest;
import com.galbevel.tracemusic.api.request.HttpMethod;

/**
 * Fetches one named value about an item, such as a track's play count or the server time.
 */
public class AccountValueRequest extends ApiRequest {

    private long value;

    public AccountValueRequest(String baseUrl, String name, String id) {
        // Only id is URL-encoded, so an id of "a b" is sent as a+b. name is appended as given and
        // must already be URL-safe.
        setUri(baseUrl + "/value?name=" + name + "&id=" + URLEncoder.encode(id, StandardCharsets.UTF_8));
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.Get;
    }

    @Override
    public boolean parseResponse(String response, Integer statusCode) {
        JSONObject reply = readReply(response, statusCode);
        if (reply != null) {
            // A reply without a value key gives 0, as does calling getValue before any reply.
            value = reply.optLong("value");
        }
        return reply != null;
    }

    public long getValue() {
        return value;
    }
}
