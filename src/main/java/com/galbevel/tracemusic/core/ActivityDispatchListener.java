package com.galbevel.tracemusic.core;

import com.galbevel.tracemusic.core.model.LockedPlaylist;
import com.galbevel.tracemusic.core.model.PlaybackEvent;

import java.util.ArrayList;

/**
 * Told how the posting of recorded activities went.
 */
public interface ActivityDispatchListener {
    /**
     * The playback time was recorded for rewards: the running total, and the playlists still
     * locked (null when none are).
     */
    void onDispatchBatch(long total, ArrayList<LockedPlaylist> lockedPlaylists);

    /**
     * Recording the playback time for rewards failed.
     */
    void onDispatchNotified(long requestId, String error);

    void onActivityPosted(PlaybackEvent activity);

    void onActivityPostFailed(PlaybackEvent activity, String error);
}
