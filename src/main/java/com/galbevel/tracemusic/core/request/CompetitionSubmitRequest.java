/*
 * Posts a competition id and a user id text, then swaps in the competition that the reply returns.
 * The competition passed in must be non-null, because preparePost reads its id.
 */
package com.galbevel.tracemusic.core.request;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

import com.galbevel.util.AppLog;
import com.galbevel.tracemusic.api.request.ApiRequest;
import com.galbevel.tracemusic.api.request.HttpMethod;
import com.galbevel.tracemusic.core.model.Competition;

/**
 * Enters a user in a competition.
 */
public class CompetitionSubmitRequest extends ApiRequest {

    private final String userIdText;
    private Competition competition;

    public CompetitionSubmitRequest(String baseUrl, Competition competition, String userIdText) {
        this.competition = competition;
        this.userIdText = userIdText;
        setUri(baseUrl + "/competition/enter");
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
            body.put("competitionid", competition.getId());
            body.put("userid", userIdText);
            setJsonBody(request, body);
        } catch (JSONException e) {
            AppLog.error("CompetitionSubmitRequest", e.toString());
        }
    }

    @Override
    public boolean parseResponse(String response, Integer statusCode) {
        JSONObject reply = readReply(response, statusCode);
        // Success needs a reply that holds a competition object. Otherwise the result is false and
        // the submitted competition is kept, so getCompetition does not return null once a
        // non-null competition was passed in.
        Competition entered = reply != null ? Competition.fromJson(reply.optJSONObject("competition")) : null;
        if (entered != null) {
            competition = entered;
        }
        return entered != null;
    }

    /**
     * The competition as entered once the reply has come, else the one submitted.
     */
    public Competition getCompetition() {
        return competition;
    }
}
