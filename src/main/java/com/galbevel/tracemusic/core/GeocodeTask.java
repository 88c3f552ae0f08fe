/*
 * Reverse-geocodes a location on a worker thread into its address country code. onPostExecute then
 * hands the result, which may be null, to LocationManager.notifyCountryChanged on the main thread.
 */
package com.galbevel.tracemusic.core;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

class GeocodeTask extends AsyncTask<Location,Void,String> {

    final LocationManager manager;

    GeocodeTask(LocationManager locationManager){
        manager = locationManager;
    }

    protected String geocode(Location... locations) {

        // Only the first location passed is used.
        Location location = locations[0];

        // With no geocoder backend or no location, the task goes straight to returning null.
        if(Geocoder.isPresent() && location != null) {

            // Borrows the context of the manager's API client, which is why that field is
            // package-visible.
            Geocoder geocoder = new Geocoder(manager.apiClient.getContext());

            try {
                // Only the best match is requested. No list, an empty one or an IOException gives
                // null.
                List<Address> addrList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                if(addrList != null && addrList.size() > 0)
                    return addrList.get(0).getCountryCode();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * A null result is still delivered, so listeners can receive null as the country.
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);
        manager.notifyCountryChanged(result);
    }

    @Override
    protected String doInBackground(Location... params) {
        return geocode(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }
}
