package com.galbevel.tracemusic.core;

import com.galbevel.tracemusic.core.model.Track;

/**
 * Told of track downloads into the music cache.
 */
public interface TrackListener {
    void onTrackRemoved(Track track);

    void onTrackProgress(Track track, int percent, long current, long total);

    void onTrackDownloadFinished(Track track, boolean success);

    void onDownloadQueueChanged();
}
