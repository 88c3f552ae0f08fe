/*
 * Registers one change listener on the default SharedPreferences when it is built, and relays each
 * changed key from it to all the PreferenceListeners held in the listener list; addListener and
 * removeListener decide who hears later changes.
 */
package com.galbevel.tracemusic.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galbevel.util.ListenerList;

/**
 * Tells its PreferenceListeners when a setting of the default preferences changes.
 */
public class SettingsStore {

    private final ListenerList<PreferenceListener> listeners = new ListenerList<PreferenceListener>();

    // SharedPreferences holds its change listeners weakly, so this one is kept here
    private final SharedPreferences.OnSharedPreferenceChangeListener changeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    for (PreferenceListener listener : listeners) {
                        listener.onPreferenceChanged(key);
                    }
                }
            };

    public SettingsStore(Context context) {
        // Each store registers its own listener, so two stores built on the same context would
        // both relay every change.
        PreferenceManager.getDefaultSharedPreferences(context)
                .registerOnSharedPreferenceChangeListener(changeListener);
    }

    public void addListener(PreferenceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PreferenceListener listener) {
        listeners.remove(listener);
    }
}
