/*
 * Posts a phone number and first name as a JSON body. On a readable reply it keeps the returned
 * name and value for the caller to read after parseResponse.
 */
package com.galbevel.tracemusic.core.request;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

import com.galbevel.util.AppLog;
import com.galbevel.tracemusic.api.request.ApiRequest;
import com.galbevel.tracemusic.api.request.HttpMethod;

/**
 * Registers a phone number with a first name; the reply gives them back as stored.
 */
public class AccountDetailsRequest extends ApiRequest {

    private final String msisdn;
    private final String firstname;
    private String name;
    private String value;

    public AccountDetailsRequest(String baseUrl, String msisdn, String firstname) {
        this.msisdn = msisdn;
        this.firstname = firstname;
        setUri(baseUrl + "/user/details");
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.Post;
    }

    @Override
    protected void preparePost(HttpPost request) {
        // A JSONException is logged and setJsonBody is skipped, so no body is set here.
        try {
            JSONObject body = new JSONObject();
            body.put("msisdn", msisdn);
            body.put("firstname", firstname);
            setJsonBody(request, body);
        } catch (JSONException e) {
            AppLog.error("AccountDetailsRequest", e.toString());
        }
    }

    @Override
    public boolean parseResponse(String response, Integer statusCode) {
        // name and value stay null until a reply is read, and a reply lacking either key gives an
        // empty string. The result is true exactly when readReply returned an object.
        JSONObject reply = readReply(response, statusCode);
        if (reply != null) {
            name = reply.optString("name");
            value = reply.optString("value");
        }
        return reply != null;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
