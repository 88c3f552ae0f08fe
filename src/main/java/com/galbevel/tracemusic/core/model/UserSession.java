package com.galbevel.tracemusic.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user as the server returns it: id, access token, credit balance and entitlement.
 */
public class UserSession {

    private long userId;
    private String accessToken;
    private long credits;
    private boolean active;
    private boolean unlimited;

    /**
     * Reads {userid, accesstoken, credits, active, unlimited}; throws when the user id is missing.
     */
    public static UserSession fromJson(JSONObject json) throws JSONException {
        UserSession user = new UserSession();
        user.userId = json.getLong("userid");
        user.accessToken = json.optString("accesstoken");
        user.credits = json.optLong("credits");
        user.active = json.optBoolean("active");
        user.unlimited = json.optBoolean("unlimited");
        return user;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userId);
            json.put("accesstoken", accessToken);
            json.put("credits", credits);
            json.put("active", active);
            json.put("unlimited", unlimited);
        } catch (JSONException e) {
            // only fails for non-finite numbers, which none of these are
        }
        return json;
    }

    public long getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getCredits() {
        return credits;
    }

    public void setCredits(long credits) {
        this.credits = credits;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isUnlimited() {
        return unlimited;
    }
}
