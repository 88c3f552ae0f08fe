/*
 * Wraps a Google API client with the location API. connect() leads to onConnected, which requests
 * fused updates at low power. Each update is stored and passed to listeners, then triggers a
 * GeocodeTask whose country result comes back through notifyCountryChanged. When a connection
 * failure has a resolution, it is launched from the activity with requestCode, and the caller must
 * forward onActivityResult so the connection is retried. disconnect removes the updates before
 * disconnecting the client.
 */
package com.galbevel.tracemusic.core;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.galbevel.util.AppLog;
import com.galbevel.util.ListenerList;
import com.galbevel.tracemusic.util.BackgroundTask;

import java.lang.ref.WeakReference;

/**
 * Uses Google Play Services to manage Location fixes.
 */
public class LocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Held weakly, so this manager does not keep the activity alive; once it is collected,
     * connection failures are only logged.
     */
    private WeakReference<Activity> activityRef;
    private int requestCode;
    /**
     * Stops a second resolution from being launched while one is in progress; cleared in
     * onActivityResult or when the resolution intent cannot be sent.
     */
    private boolean resolvingError = false;

    GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private Location lastLocation;
    private String lastCountry;
    private ListenerList<LocationUpdateListener> listeners = new ListenerList<LocationUpdateListener>();

    public LocationManager(Activity activity, int resolveRequestCode){

        activityRef = new WeakReference<>(activity);

        requestCode = resolveRequestCode;

        // This object implements both callback interfaces and also serves as the location listener.
        apiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Intervals are in milliseconds: 10 * 60 * 1000 = 600000 for ten minutes and 300000 for
        // five.
        locationRequest = new LocationRequest();

        // Update every 10 minutes
        locationRequest.setInterval(10 * 60 * 1000);

        // and accept updates every 5 minutes max
        locationRequest.setFastestInterval(5 * 60 * 1000);

        // Prioritize battery saving
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
    }

    void notifyCountryChanged(String country){

        lastCountry = country;

        // Null listener entries are skipped rather than called.
        for(LocationUpdateListener listener : listeners){

            if(listener == null)
                continue;

            listener.onCountryChanged(lastCountry);
        }
    }

    private void notifyLocationChanged(Location location){

        lastLocation = location;

        for(LocationUpdateListener listener : listeners){

            if(listener == null)
                continue;

            listener.onLocationUpdate(lastLocation);
        }

        // Only a non-null fix is geocoded, which gives GeocodeTask a location to use.
        if(lastLocation != null)
            reverseGeocode();
    }

    private void requestLocationUpdates(){

        // Request updates
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    private void removeLocationUpdates() {

        // Only a connected client has updates to remove, so this check lets disconnect run on a
        // client that never connected.
        if(apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
    }

    private void reverseGeocode(){
        BackgroundTask.execute(new GeocodeTask(this), lastLocation);
    }

    public void connect(){
        apiClient.connect();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){

        // Results for other request codes are ignored.
        if (requestCode == this.requestCode){

            resolvingError = false;

            // Reconnects only when the client is neither connecting nor connected, so an attempt
            // already under way is not repeated.
            if (!apiClient.isConnecting()) {
                if (!apiClient.isConnected()) {
                    apiClient.connect();
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        notifyLocationChanged(location);
    }

    @Override
    public void onConnected(Bundle bundle) {
        requestLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // While a resolution is showing, further failures are ignored.
        if(!resolvingError) {

            Activity activity = activityRef.get();

            if(activity == null){
                AppLog.error("LocationManager","Activity not set!");
                return;
            }

            if (connectionResult.hasResolution()) {

                try {

                    resolvingError = true;

                    connectionResult.startResolutionForResult(activity, requestCode);

                } catch (IntentSender.SendIntentException e) {

                    // There was an error with the resolution intent. Try again.
                    resolvingError = false;
                    connect();

                }
            } else{

                AppLog.error("LocationManager","Failed to connect to Google Play Services");
            }
        }
    }

    /**
     * A listener already in the list is not added again.
     */
    public void addListener(LocationUpdateListener listener){
        if(!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public void disconnect(){

        removeLocationUpdates();

        apiClient.disconnect();
    }

    public void removeListener(LocationUpdateListener listener){
        listeners.remove(listener);
    }
}
