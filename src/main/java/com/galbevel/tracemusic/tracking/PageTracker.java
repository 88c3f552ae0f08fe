package com.galbevel.tracemusic.tracking;

import android.content.Context;

import com.galbevel.util.AppLog;

/**
 * Page and play events for analytics. The analytics service is not part of the app, so each event
 * goes to the log.
 */
public class PageTracker {

    private static final String TAG = "PageTracker";

    public static void trackPage(String title, Context context) {
        AppLog.log(TAG, "Page viewed: " + title);
    }
}
