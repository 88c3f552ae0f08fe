/*
 * Receives the loaded feature list and whether it is fresh, or an error text.
 */
package com.galbevel.tracemusic.core;

import com.galbevel.tracemusic.core.model.Feature;

import java.util.ArrayList;

public interface FeatureListener {
    void onFeaturesLoaded(ArrayList<Feature> features, boolean fresh);

    void onFeaturesFailed(String error);
}
