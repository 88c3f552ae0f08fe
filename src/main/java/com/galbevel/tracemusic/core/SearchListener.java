/*
 * Receives a search's result text or error code, keyed by request id.
 */
package com.galbevel.tracemusic.core;

public interface SearchListener {
    void onSearchCompleted(long requestId, String result);

    void onSearchFailed(long requestId, int errorCode);
}
