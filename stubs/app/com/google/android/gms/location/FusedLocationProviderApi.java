// Stand-in for Google Play Services' FusedLocationProviderApi. Fixes come from the platform's
// android.location.LocationManager: its last known location, then its updates, handed to the
// listener on the main thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, Forwarder> forwarders = new HashMap<>();

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        // A second request for the same listener replaces the first, as in the real API.
        removeLocationUpdates(client, listener);

        Criteria criteria = new Criteria();
        if (request.priority == LocationRequest.PRIORITY_LOW_POWER) {
            criteria.setPowerRequirement(Criteria.POWER_LOW);
        } else {
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
        }

        LocationManager platform = platform(client);
        String provider = platform.getBestProvider(criteria, true);
        if (provider == null) {
            return;
        }

        Forwarder forwarder = new Forwarder(listener, request.fastestInterval, platform.getLastKnownLocation(provider));
        forwarders.put(listener, forwarder);
        platform.requestLocationUpdates(provider, request.interval, 0, forwarder, Looper.getMainLooper());
        if (forwarder.lastKnown != null) {
            forwarder.handler.post(forwarder);
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        LocationManager platform = platform(client);
        Forwarder forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            forwarder.handler.removeCallbacks(forwarder);
            platform.removeUpdates(forwarder);
        }
    }

    private static LocationManager platform(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Passes platform fixes on, dropping any that come sooner than the fastest interval after the
     * last one passed. As a Runnable it delivers the last known location.
     */
    private static class Forwarder implements android.location.LocationListener, Runnable {

        final Handler handler = new Handler(Looper.getMainLooper());
        final LocationListener listener;
        final long fastestInterval;
        final Location lastKnown;
        Location lastDelivered;

        Forwarder(LocationListener listener, long fastestInterval, Location lastKnown) {
            this.listener = listener;
            this.fastestInterval = fastestInterval;
            this.lastKnown = lastKnown;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (lastDelivered != null
                    && (location.getElapsedRealtimeNanos() - lastDelivered.getElapsedRealtimeNanos()) / 1000000 < fastestInterval) {
                return;
            }
            lastDelivered = location;
            listener.onLocationChanged(location);
        }

        @Override
        public void run() {
            onLocationChanged(lastKnown);
        }
    }
}
