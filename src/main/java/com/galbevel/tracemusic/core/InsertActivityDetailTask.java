package com.galbevel.tracemusic.core;

import com.galbevel.tracemusic.core.model.ActivityType;

import java.util.Date;

/**
 * Stores one activity of an item with a detail, such as the platform a playlist was shared on.
 */
class InsertActivityDetailTask extends InsertActivityTask {

    InsertActivityDetailTask(ActivityTracker activityTracker, ActivityType activityType, Date date, String detail, long itemId) {
        super(activityTracker, activityType, date, itemId, detail, 1);
    }

}
