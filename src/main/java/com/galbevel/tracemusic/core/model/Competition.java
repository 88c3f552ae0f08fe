/*
 * Holds the home-screen competition read from a reply object. Its fields are set only by fromJson
 * and are exposed read-only, so an instance does not change after parsing.
 */
package com.galbevel.tracemusic.core.model;

import org.json.JSONObject;

/**
 * The competition shown on the home screen, with its text and images.
 */
public class Competition {

    private long id;
    private boolean active;
    private String text;
    private String buttonText;
    private String backgroundImage;
    private String headingImage;

    /**
     * Reads {id, active, text, buttontext, backgroundimage, headingimage}; null when there is no
     * object.
     */
    public static Competition fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Missing keys fall back to the opt defaults: id 0, active false and empty text fields. A
        // reply of just {"id":7} therefore gives an inactive competition with blank text and
        // images.
        Competition competition = new Competition();
        competition.id = json.optLong("id");
        competition.active = json.optBoolean("active");
        competition.text = json.optString("text");
        competition.buttonText = json.optString("buttontext");
        competition.backgroundImage = json.optString("backgroundimage");
        competition.headingImage = json.optString("headingimage");
        return competition;
    }

    public long getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }

    public String getText() {
        return text;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getHeadingImage() {
        return headingImage;
    }
}
