/*
 * Gives an activity a provider check, shared coordinates and a settings prompt. The constructor
 * records whether GPS or network location is enabled. getLatitude and getLongitude copy
 * lastLocation into AppController's static fields when it is set and then return those fields, so
 * every caller sees the same stored values. checkLocationSettings asks Google Play services
 * whether the device settings meet a high-accuracy request and, when a resolution is needed, shows
 * the system dialog over the activity. The LocationListener callbacks do nothing.
 */
package com.evvotra.helpers;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.evvotra.appdata.AppController;

/*
Checks whether a location provider is enabled, exposes the stored coordinates
and asks the user to turn on location settings when needed.
*/
public class LocationService extends Service implements LocationListener {
    /**
     * The activity supplies both the system LocationManager and the host for the settings dialog.
     */
    private final Activity activity;
    private LocationManager locationManager;
    private boolean providerAvailable = false;
    private Location lastLocation;

    public LocationService(Activity context) {
        this.activity = context;
        initProviders();
    }

    private void initProviders() {
        try {
            boolean gpsAvailable = false, networkAvailable = false;

            locationManager = (LocationManager) activity.getSystemService(LOCATION_SERVICE);

            gpsAvailable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkAvailable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // An exception during setup, for example from the manager lookup, is logged and leaves
            // providerAvailable false.
            if (gpsAvailable || networkAvailable) {
                this.providerAvailable = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When lastLocation is null, this returns whatever value was last stored in AppController.
     */
    public double getLatitude() {
        if (lastLocation != null) {
            AppController.latitude = lastLocation.getLatitude();
        }
        return AppController.latitude;
    }

    public double getLongitude() {
        if (lastLocation != null) {
            AppController.longitude = lastLocation.getLongitude();
        }
        return AppController.longitude;
    }

    public boolean isProviderAvailable() {
        return providerAvailable;
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    // Shows the system dialog for enabling location when the settings need a resolution.
    public void checkLocationSettings(){
        GoogleApiClient googleApiClient = null;
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(activity)
                    .addApi(LocationServices.API).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnectionSuspended(int i) {
                        }

                        @Override
                        public void onConnected(Bundle bundle) {
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                        }
                    })
                    .build();
            googleApiClient.connect();
            // This request is what the settings check compares the device settings against: high
            // accuracy, a 20 * 1000 = 20000 ms interval and a 5000 ms fastest interval.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval((long) 1000 * 20);
            locationRequest.setFastestInterval(1000 * 5);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            final GoogleApiClient settingsClient = googleApiClient;
            // The check runs asynchronously. Only RESOLUTION_REQUIRED leads to any action; other
            // outcomes, such as success or a setting that cannot be changed, do nothing.
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult locationSettingsResult) {
                    // The client is needed only for this one check.
                    settingsClient.disconnect();
                    final Status status = locationSettingsResult.getStatus();

                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // The user's choice comes back to the activity's onActivityResult
                                // with request code 1000. A failure to send the intent is ignored.
                                status.startResolutionForResult(activity, 1000);
                            } catch (IntentSender.SendIntentException e) {
                            }
                            break;
                    }
                }
            });
        }
    }
    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind to this service.
        return null;
    }
}
