/*
 * Converts the cursor's current row into a PlaybackEvent by column name, turning the stored
 * epoch-millisecond date into a Date and the stored type text into an ActivityType.
 */
package com.galbevel.tracemusic.core.data;

import android.database.Cursor;

import com.galbevel.tracemusic.core.model.ActivityType;
import com.galbevel.tracemusic.core.model.PlaybackEvent;

import java.util.Date;

/**
 * Reads the current row of a SyncClient.loadActivities cursor.
 */
public class PlaybackEventMapper {

    public static PlaybackEvent fromCursor(Cursor cursor) {
        // The cursor must already sit on a row; a missing column makes getColumnIndexOrThrow
        // throw, and a type text that names no constant makes valueOf throw.
        return new PlaybackEvent(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                ActivityType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("type"))),
                new Date(cursor.getLong(cursor.getColumnIndexOrThrow("date"))),
                cursor.getLong(cursor.getColumnIndexOrThrow("count")),
                cursor.getLong(cursor.getColumnIndexOrThrow("item_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("setting")));
    }
}
