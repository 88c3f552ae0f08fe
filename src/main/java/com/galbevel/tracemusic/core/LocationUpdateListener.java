package com.galbevel.tracemusic.core;

import android.location.Location;

/**
 * Interface for receiving updates from the LocationManager.
 */
public interface LocationUpdateListener {
    public void onLocationUpdate(Location location);
    /**
     * country is null when the last fix could not be resolved to a country.
     */
    public void onCountryChanged(String country);
}
