package com.galbevel.tracemusic.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;

import com.galbevel.tracemusic.TestSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationManagerTest.AtlanticGeocoder.class)
public class LocationManagerTest {

    /**
     * Robolectric's own Geocoder shadow is set per instance, and GeocodeTask makes its own. West of
     * the Atlantic is the US, east of it Britain; mid-ocean it finds no list at all.
     */
    @Implements(Geocoder.class)
    public static class AtlanticGeocoder {

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (Math.abs(longitude + 30) < 1) {
                return null;
            }
            Address address = new Address(Locale.UK);
            address.setCountryCode(longitude < -30 ? "US" : "GB");
            return Collections.singletonList(address);
        }
    }

    private static class Recorder implements LocationUpdateListener {

        final List<Location> locations = new ArrayList<>();
        final List<String> countries = new ArrayList<>();

        @Override
        public void onLocationUpdate(Location location) {
            locations.add(location);
        }

        @Override
        public void onCountryChanged(String country) {
            countries.add(country);
        }
    }

    /** A network fix at that place, taken that long after boot. */
    public static Location fix(double latitude, double longitude, long elapsedMillis) {
        Location location = new Location(android.location.LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setElapsedRealtimeNanos(elapsedMillis * 1000000);
        return location;
    }

    @Test
    public void fixesReachListenersWithTheirCountryUntilDisconnect() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLocationManager platform = shadowOf(
                (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // Low power asks for the network provider, which Robolectric leaves disabled.
        platform.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        LocationManager manager = new LocationManager(activity, 1);
        Recorder recorder = new Recorder();
        manager.addListener(recorder);
        manager.addListener(recorder);
        manager.connect();

        Location first = fix(51.5, -0.12, 1000);
        platform.simulateLocation(first);
        TestSupport.await(() -> !recorder.countries.isEmpty());

        assertEquals(Collections.singletonList(first), recorder.locations);
        assertEquals(Collections.singletonList("GB"), recorder.countries);

        // An hour on, past both intervals of the request: no country mid-ocean.
        platform.simulateLocation(fix(0, -30, 1000 + 60 * 60 * 1000));
        TestSupport.await(() -> recorder.countries.size() == 2);
        assertEquals(null, recorder.countries.get(1));

        manager.disconnect();
        // Another hour on, so only the disconnect can hold it back.
        platform.simulateLocation(fix(51.5, -0.12, 1000 + 2 * 60 * 60 * 1000));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, recorder.locations.size());
    }
}
