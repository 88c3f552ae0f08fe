/*
 * Turns the current row of an event cursor into a TrackEvent without moving the cursor.
 */
package com.galbevel.tracemusic.core.db;

import android.database.Cursor;

import com.galbevel.tracemusic.core.model.TrackEvent;

import java.util.Date;

/**
 * Reads the current row of a SyncClient.queryEvents cursor.
 */
public class TrackCursorMapper {

    public static TrackEvent fromCursor(Cursor cursor) {
        // Columns are looked up by name, so a cursor missing item_id, type or date throws
        // IllegalArgumentException; date holds epoch milliseconds.
        return new TrackEvent(cursor.getLong(cursor.getColumnIndexOrThrow("item_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("type")),
                new Date(cursor.getLong(cursor.getColumnIndexOrThrow("date"))));
    }
}
