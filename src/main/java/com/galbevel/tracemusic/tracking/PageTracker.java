/*
 * Turns page views, plays and downloads into log lines. Each static method formats its event into
 * one message and sends it at info level through AppLog under the PageTracker tag. The Tracklist
 * and Track arguments must be non-null, since their ids are read.
 */
package com.galbevel.tracemusic.tracking;

import android.content.Context;

import com.galbevel.tracemusic.core.model.Track;
import com.galbevel.tracemusic.core.model.Tracklist;
import com.galbevel.util.AppLog;

/**
 * Page and play events for analytics. The analytics service is not part of the app, so each event
 * goes to the log.
 */
public class PageTracker {

    private static final String TAG = "PageTracker";

    public static void trackPage(String title, Context context) {
        // Title "Vault List" is logged as "Page viewed: Vault List".
        AppLog.log(TAG, "Page viewed: " + title);
    }

    public static void recordTracklistPlay(Tracklist tracklist, boolean streamed) {
        // For tracklist 3 streamed, the line is "Tracklist played: 3 streamed true".
        AppLog.log(TAG, String.format("Tracklist played: %d streamed %b", tracklist.getId(), streamed));
    }

    public static void recordTrackPlay(Tracklist tracklist, Track track, boolean played) {
        // For track 7 in tracklist 3 with played true, the line is "Track played: 7 in 3, full
        // play true".
        AppLog.log(TAG, String.format("Track played: %d in %d, full play %b", track.getId(), tracklist.getId(), played));
    }

    public static void markTrackDownloaded(Tracklist tracklist, Track track) {
        AppLog.log(TAG, String.format("Track downloaded: %d in %d", track.getId(), tracklist.getId()));
    }

    public static void markTracklistDownloaded(Tracklist tracklist) {
        AppLog.log(TAG, String.format("Tracklist downloaded: %d", tracklist.getId()));
    }
}
