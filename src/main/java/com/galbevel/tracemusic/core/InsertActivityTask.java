package com.galbevel.tracemusic.core;

import android.os.AsyncTask;

import com.galbevel.util.AppLog;
import com.galbevel.tracemusic.core.model.ActivityType;

import java.util.Date;

/**
 * Stores a new activity row off the main thread, such as the seconds of one playback or one read
 * news item. Unlike AdjustCountTask it never adds to an existing row. The user id is read when the
 * task runs.
 */
class InsertActivityTask extends AsyncTask<Void, Void, Void> {

    final ActivityTracker tracker;
    final ActivityType type;
    final Date date;
    final long itemId;
    final String detail;
    final long count;

    InsertActivityTask(ActivityTracker activityTracker, ActivityType activityType, Date date, long itemId, String detail, long count) {
        tracker = activityTracker;
        type = activityType;
        this.date = date;
        this.itemId = itemId;
        this.detail = detail;
        this.count = count;
    }

    protected Void insertActivity(Void... params) {
        TraceMusicManager manager = TraceMusicManager.getInstance();
        manager.getSyncClient().insertActivity(type, manager.getUserId(), date, itemId, detail, count);
        AppLog.debug("UAT", "Inserting activity");
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return insertActivity(params);
    }

}
