/*
 * Connects a Google Play services location client for the given MainActivity and reports
 * coordinates back through broadcasts sent from that activity. The constructor builds and connects
 * the client. The connection callback then broadcasts any cached fix, sets up a high-accuracy
 * request and registers a listener. That listener broadcasts the first live fix and calls
 * stopOperation. The client, callback and listener are kept in fields so stopOperation can remove
 * and disconnect the same instances that were registered.
 */
package com.telmetec.telmetec.Location;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.telmetec.telmetec.MainActivity;

public class MyLocation extends Activity {


    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private LocationListener listener;

    /**
     * Kept as a field so stopOperation can unregister exactly the callback instance passed to the
     * builder.
     */
    private GoogleApiClient.ConnectionCallbacks oyente;


    public MyLocation(final MainActivity mainActivity) {

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mainActivity);

        oyente = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(@Nullable Bundle bundle) {

                Log.d("Action", "connected");

                // Returns only when neither fine nor coarse location is granted; nothing is
                // requested, and the client stays connected until stopOperation runs.
                if (ActivityCompat.checkSelfPermission(mainActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mainActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                // Null when the device has no cached fix, in which case only the live-update path
                // below sends a broadcast.
                Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (lastLocation != null) {

                    Double lat = lastLocation.getLatitude();
                    Double lng = lastLocation.getLongitude();

                    Intent intent = new Intent();
                    // Receivers tell the cached fix from a live one by this action string,
                    // "LastLocation" here versus "NewLocation" below, with the same two extra
                    // keys.
                    intent.setAction("LastLocation");
                    intent.putExtra("Latitude", lat);
                    intent.putExtra("Longitude", lng);
                    mainActivity.sendBroadcast(intent);
                }

                mLocationRequest = LocationRequest.create();
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // Asks for updates every 1000 ms at high accuracy, though the listener below stops
                // updates after handling one.
                mLocationRequest.setInterval(1000);

                listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {

                        Double lat = location.getLatitude();
                        Double lng = location.getLongitude();

                        Intent intent = new Intent();
                        intent.setAction("NewLocation");
                        intent.putExtra("Latitude", lat);
                        intent.putExtra("Longitude", lng);
                        mainActivity.sendBroadcast(intent);

                        // Stopping here means one live fix is delivered per connection; since the
                        // callback is also unregistered, getting another fix needs a new
                        // MyLocation.
                        stopOperation();
                    }
                };

                try {
                    // A SecurityException can still occur if permission changes between the check
                    // above and this call; it is only printed.
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, listener);
                } catch (SecurityException ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onConnectionSuspended(int i) {
            }
        };


        mGoogleApiClient = builder.addConnectionCallbacks(oyente).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
            }
        }).addApi(LocationServices.API).build();

        // connect() returns before the connection is made, so all location work happens later in
        // onConnected, after the constructor has returned.
        mGoogleApiClient.connect();

    }

    /**
     * Tears down in order: remove updates for the current listener, unregister the connection
     * callback, drop the listener, then disconnect; any exception is swallowed, and the steps
     * after the one that threw do not run.
     */
    public void stopOperation() {

        Log.d("Tracker", "stopOperation!");


        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, listener);
            mGoogleApiClient.unregisterConnectionCallbacks(oyente);
            listener = null;
            if (mGoogleApiClient != null) {
                mGoogleApiClient.disconnect();
            }
        } catch (Exception ex) {

        }
    }


}
