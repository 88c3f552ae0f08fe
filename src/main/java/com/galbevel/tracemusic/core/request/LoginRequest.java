/*
 * Sends a POST login and turns the reply into a UserSession. The constructor only stores the
 * credentials and the URI. preparePost then builds a JSON body whose fields depend on the
 * LoginType, and parseResponse reads the "user" object of the reply. getUser gives a result only
 * after a successful parseResponse.
 */
package com.galbevel.tracemusic.core.request;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

import com.galbevel.util.AppLog;
import com.galbevel.tracemusic.api.request.ApiRequest;
import com.galbevel.tracemusic.api.request.HttpMethod;
import com.galbevel.tracemusic.api.request.PasswordHasher;
import com.galbevel.tracemusic.core.login.LoginType;
import com.galbevel.tracemusic.core.model.UserSession;

/**
 * Logs a user in by email, Facebook id or Twitter id; the reply is the user's session.
 */
public class LoginRequest extends ApiRequest {

    private final LoginType type;
    private final String user;
    private final String password;
    private final String pushId;
    private final String key;
    /**
     * Null until parseResponse finds a parsable "user" object.
     */
    private UserSession result;

    public LoginRequest(String baseUrl, LoginType type, String user, String password, String pushId, String key) {
        this.type = type;
        this.user = user;
        this.password = password;
        this.pushId = pushId;
        this.key = key;
        setUri(baseUrl + "/user/login");
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.Post;
    }

    @Override
    protected void preparePost(HttpPost request) {
        try {
            JSONObject body = new JSONObject();
            // Each type names its own id field: Local sends "email", Facebook "fbid" and Twitter
            // "twitterid", each with a matching "logintype".
            switch (type) {
                case Local:
                    body.put("logintype", "local");
                    body.put("email", user);
                    break;
                case Facebook:
                    body.put("logintype", "fb");
                    body.put("fbid", user);
                    break;
                case Twitter:
                    body.put("logintype", "twitter");
                    body.put("twitterid", user);
                    break;
            }
            // The password is put in the body only as the PasswordHasher hash.
            body.put("passhash", PasswordHasher.hash(password));
            body.put("pushid", pushId);
            body.put("key", key);
            setJsonBody(request, body);
        } catch (JSONException e) {
            // A JSON failure is only logged, so setJsonBody is not reached for this request.
            AppLog.error("LoginRequest", e.toString());
        }
    }

    @Override
    public boolean parseResponse(String response, Integer statusCode) {
        JSONObject reply = readReply(response, statusCode);
        // Cleared first, so a failed parse never leaves an earlier session behind.
        result = null;
        if (reply != null && reply.optJSONObject("user") != null) {
            try {
                result = UserSession.fromJson(reply.optJSONObject("user"));
            } catch (JSONException e) {
                AppLog.error("LoginRequest", e.toString());
            }
        }
        // True only when the reply held a "user" object that UserSession.fromJson parsed without
        // error.
        return result != null;
    }

    public UserSession getUser() {
        return result;
    }
}
