package com.galbevel.tracemusic.core;

import com.galbevel.tracemusic.core.model.Competition;

/**
 * Told of the current competition and of competition entries.
 */
public interface ContentListener {
    /**
     * competition is null when none is running.
     */
    void onContentLoaded(Competition competition);

    void onContentSubmitted(Competition competition);

    void onContentFailed(String error);

    void onSubmitFailed(Competition competition, String error);
}
