/*
 * Background task that adds count to the current user's activity total for one item, keyed by
 * type, date and item id. The write goes through the sync client on the AsyncTask worker thread,
 * and doInBackground only delegates to adjustCount.
 */
package com.galbevel.tracemusic.core;

import android.os.AsyncTask;

import com.galbevel.util.AppLog;
import com.galbevel.tracemusic.core.model.ActivityType;

import java.util.Date;

class AdjustCountWithValueTask extends AsyncTask<Void,Void,Void> {

    final ActivityTracker tracker;
    final ActivityType type;
    final Date date;
    final long itemId;
    final long count;

    AdjustCountWithValueTask(ActivityTracker activityTracker, ActivityType activityType, Date date, long itemId, long count){
        tracker = activityTracker;
        type = activityType;
        this.date = date;
        this.itemId = itemId;
        this.count = count;
    }

    protected Void adjustCount(Void... params) {
        TraceMusicManager manager = TraceMusicManager.getInstance();
        // The user id is read when the task runs, not when it is created.
        manager.getSyncClient().adjustItemActivityCount(type, manager.getUserId(), date, itemId, count);
        AppLog.debug("UAT", "Adjusting activity count");
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return adjustCount(params);
    }

}
