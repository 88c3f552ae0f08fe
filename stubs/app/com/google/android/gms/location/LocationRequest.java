// Stand-in for Google Play Services' LocationRequest: how often and how precisely fixes are wanted.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_LOW_POWER = 104;

    // Read by FusedLocationProviderApi. The defaults are the real library's: an hour, a sixth of it,
    // and balanced power (102).
    long interval = 60 * 60 * 1000;
    long fastestInterval = interval / 6;
    int priority = 102;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
