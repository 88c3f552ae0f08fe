package com.galbevel.tracemusic.core;

import com.galbevel.tracemusic.core.model.Tracklist;

/**
 * Told when one collection is stored, or its detail request failed.
 */
public interface EntityListener {
    void onEntityLoaded(Class<?> dataClass, Tracklist entity, boolean fresh);

    void onEntityFailed(Class<?> dataClass, long id, Exception error);
}
