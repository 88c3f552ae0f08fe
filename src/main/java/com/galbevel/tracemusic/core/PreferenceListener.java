package com.galbevel.tracemusic.core;

/**
 * Told when a setting of the default preferences changes.
 */
public interface PreferenceListener {
    void onPreferenceChanged(String key);
}
