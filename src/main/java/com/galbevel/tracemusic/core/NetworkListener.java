package com.galbevel.tracemusic.core;

/**
 * Used to notify when the state of the Network connectivity changes.
 */
public interface NetworkListener {

    /**
     * Called with the new type only when it differs from the previously reported one.
     */
    void onNetworkStateChanged(ConnectionType state);

}
