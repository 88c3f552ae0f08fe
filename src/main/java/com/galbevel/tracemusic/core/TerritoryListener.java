package com.galbevel.tracemusic.core;

import java.util.ArrayList;

/**
 * Told when a list of collections of the given class is stored, or could not be fetched.
 */
public interface TerritoryListener {
    void onListLoaded(Class<?> dataClass, ArrayList<?> data, boolean fresh);

    void onListFailed(Class<?> dataClass, String error);
}
