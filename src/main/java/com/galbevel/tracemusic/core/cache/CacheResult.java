package com.galbevel.tracemusic.core.cache;

/**
 * How a CacheItem came to be complete in a CacheStore.
 */
public enum CacheResult {
    /** The url was downloaded now. */
    Downloaded,
    /** The store held it already. */
    Stored
}
