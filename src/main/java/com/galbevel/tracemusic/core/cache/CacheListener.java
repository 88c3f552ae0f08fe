package com.galbevel.tracemusic.core.cache;

/**
 * Told, on the main thread, what became of a CacheItem added to a CacheStore.
 */
public interface CacheListener {

    /** The item left the queue, or its stored file was evicted or deleted. */
    void onCacheItemRemoved(CacheItem item);

    /** A running download of the item was stopped. */
    void onCacheItemCancelled(CacheItem item);

    /**
     * Bytes arrived; percent is 0 while the total is unknown (-1). elapsed is the time since the
     * download started in ms, rate the mean speed in bytes per second.
     */
    void onCacheItemProgress(CacheItem item, int percent, long current, long total, long elapsed,
            long rate);

    void onCacheItemCompleted(CacheItem item, CacheResult result);

    void onCacheItemFailed(CacheItem item, String error);
}
