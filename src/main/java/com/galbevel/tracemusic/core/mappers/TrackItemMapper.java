/*
 * Turns the current cursor row into a bare TrackItem that holds only an id and a title.
 */
package com.galbevel.tracemusic.core.mappers;

import android.database.Cursor;

import com.galbevel.tracemusic.core.model.TrackItem;

/**
 * Reads the current row of a SyncClient.getChartsCursor cursor.
 */
public class TrackItemMapper {

    public static TrackItem fromCursor(Cursor cursor) {
        // The cursor is not read for tracks, so tracks stay the empty list TrackItem starts with;
        // a missing _id or title column throws.
        TrackItem item = new TrackItem();
        item.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        return item;
    }
}
