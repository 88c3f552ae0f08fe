package com.galbevel.tracemusic.core.model;

import java.util.Date;

/**
 * Something that happened to an item at a time, such as a skip or a play.
 */
public class TrackEvent {

    private final long id;
    private final String type;
    private final Date date;

    public TrackEvent(long id, String type, Date date) {
        this.id = id;
        this.type = type;
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }
}
