package com.galbevel.tracemusic.core;

import android.database.Cursor;
import android.os.AsyncTask;

import com.galbevel.util.AppLog;
import com.galbevel.tracemusic.core.data.PlaybackEventMapper;
import com.galbevel.tracemusic.core.model.PlaybackEvent;

/**
 * Posts at once the recorded activities still pending for a collection that the server reported
 * gone, after its local copy was deleted, instead of leaving them to the next dispatch run.
 */
class UploadPendingEventTask extends AsyncTask<Void, Void, Void> {

    final TraceMusicManager manager;
    final long itemId;
    final String label;

    UploadPendingEventTask(TraceMusicManager traceMusicManager, long itemId, String label) {
        manager = traceMusicManager;
        this.itemId = itemId;
        this.label = label;
    }

    protected Void uploadPending(Void... params) {
        Cursor activities = manager.getSyncClient().loadActivities(manager.getUserId());

        while (activities.moveToNext()) {
            PlaybackEvent event = PlaybackEventMapper.fromCursor(activities);
            if (event.getItemId() == itemId) {
                AppLog.debug("UAT", String.format("Uploading pending %s activity of %s %d", event.getType().toString(), label, itemId));
                manager.submitPlaybackEvent(event);
            }
        }

        activities.close();
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return uploadPending(params);
    }

}
