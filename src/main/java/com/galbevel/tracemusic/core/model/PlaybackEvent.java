package com.galbevel.tracemusic.core.model;

import java.util.Date;

/**
 * One stored activity row: its row id, type, day, count, the item it concerns and its setting
 * (a label such as a quality or "Online").
 */
public class PlaybackEvent {

    private final long id;
    private final ActivityType type;
    private final Date date;
    private final long count;
    private final long itemId;
    private final String setting;

    public PlaybackEvent(long id, ActivityType type, Date date, long count, long itemId, String setting) {
        this.id = id;
        this.type = type;
        this.date = date;
        this.count = count;
        this.itemId = itemId;
        this.setting = setting;
    }

    public long getId() {
        return id;
    }

    public ActivityType getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }

    public long getCount() {
        return count;
    }

    public long getItemId() {
        return itemId;
    }

    public String getSetting() {
        return setting;
    }
}
