/*
 * Holds one immutable news item read from a reply object.
 */
package com.galbevel.tracemusic.core.model;

import org.json.JSONObject;

import java.util.Date;

public class News {

    private final long id;
    private final String title;
    private final String text;
    private final String image;
    private final Date date;

    public News(long id, String title, String text, String image, Date date) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.image = image;
        this.date = date;
    }

    /**
     * Reads {id, title, text, image, date}; null when there is no object.
     */
    public static News fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        // The date is read as epoch milliseconds, so a missing date becomes new Date(0), the
        // epoch, and {"date":86400000} gives one day after it. Missing strings read as empty and a
        // missing id as 0.
        return new News(json.optLong("id"), json.optString("title"), json.optString("text"),
                json.optString("image"), new Date(json.optLong("date")));
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public Date getDate() {
        return date;
    }
}
