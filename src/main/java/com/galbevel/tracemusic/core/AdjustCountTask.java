/*
 * Background task that adds count to the current user's activity total of one type for a given
 * date. The write goes through the sync client, and doInBackground simply delegates to adjustCount
 * on the AsyncTask worker thread.
 */
package com.galbevel.tracemusic.core;

import android.os.AsyncTask;

import com.galbevel.util.AppLog;
import com.galbevel.tracemusic.core.model.ActivityType;

import java.util.Date;

class AdjustCountTask extends AsyncTask<Void, Void, Void> {

    final ActivityTracker tracker;
    final ActivityType type;
    final Date date;
    final long count;

    AdjustCountTask(ActivityTracker activityTracker, ActivityType activityType, Date date, long count){
        tracker = activityTracker;
        type = activityType;
        this.date = date;
        this.count = count;
    }

    protected Void adjustCount(Void... params) {
        TraceMusicManager manager = TraceMusicManager.getInstance();
        // The user id is read when the task runs, not when it is created.
        manager.getSyncClient().adjustActivityCount(type, manager.getUserId(), date, count);
        AppLog.debug("UAT", "Adjusting activity count");
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return adjustCount(params);
    }

}
