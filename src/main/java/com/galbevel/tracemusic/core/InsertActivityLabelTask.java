package com.galbevel.tracemusic.core;

import com.galbevel.tracemusic.core.model.ActivityType;

import java.util.Date;

/**
 * Stores one activity that concerns no item, only a label, such as a chosen stream quality.
 */
class InsertActivityLabelTask extends InsertActivityTask {

    InsertActivityLabelTask(ActivityTracker activityTracker, ActivityType activityType, Date date, String label) {
        super(activityTracker, activityType, date, 0, label, 1);
    }

}
