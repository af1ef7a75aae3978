/*
 * Gets one location fix from whichever of the GPS and network providers are enabled. startLocating
 * registers a listener for each enabled provider and starts a 20-second timer. The first update
 * from either listener cancels the timer, reports the fix and removes both listeners. If the timer
 * fires first, it removes the listeners and reports the newer last-known fix, or null. The
 * manager, timer, callback and enabled flags are shared fields, so one instance serves one request
 * at a time.
 */
package com.evvotra.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.Timer;
import java.util.TimerTask;

/*
Requests a location from the GPS and network providers and falls back to the
last known location when no update arrives before the timeout.
*/
public class LocationFinder {

    /**
     * Set by startLocating and read again by the timeout to decide which last-known fixes to
     * query. If a provider check throws, the flag keeps its previous value.
     */
    private boolean gpsEnabled = false;
    private boolean networkEnabled = false;

    private LocationCallback callback;
    private Context context;
    private Timer timer;
    private LocationManager locationManager;

    /**
     * Stops this finder's updates and its timeout; a finder that never started locating has none to
     * stop (callers stop a fresh finder from inside the callback, after the found fix already
     * removed them).
     */
    public void stop() {
        if (locationManager == null) return;
        locationManager.removeUpdates(gpsListener);
        locationManager.removeUpdates(networkListener);
        if (timer != null) timer.cancel();
    }

    /**
     * The timer is cancelled before the callback so the timeout cannot report a second result. The
     * timer and manager are passed on so the callback can stop them itself. Both listeners are
     * then removed, so only this first fix is delivered.
     */
    private final LocationListener gpsListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            timer.cancel();
            callback.onLocationFound(location, timer, locationManager);

            locationManager.removeUpdates(this);
            locationManager.removeUpdates(networkListener);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Same steps as gpsListener, for network updates.
     */
    private final LocationListener networkListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            timer.cancel();
            callback.onLocationFound(location, timer, locationManager);

            locationManager.removeUpdates(this);
            locationManager.removeUpdates(gpsListener);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    public void startLocating(Context context, LocationCallback callback) {

        this.context = context;
        this.callback = callback;

        // The manager is created once and reused by later calls.
        if (locationManager == null) {
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
        }

        try {
            gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // With neither provider enabled, nothing is registered, no timer starts and the callback
        // is never called.
        if (gpsEnabled || networkEnabled) {

            // Without either location permission nothing is requested, as with no provider.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat
                    .checkSelfPermission(context,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // A minimum time of 0 ms and a minimum distance of 1 m means updates come as often as
            // the provider produces them.
            if (gpsEnabled)
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 0, 1, gpsListener);

            if (networkEnabled) {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 0, 1, networkListener);
            }
            // The timeout is 20 * 1000 = 20000 ms. java.util.Timer runs it on its own background
            // thread, so a callback from the timeout does not run on the main thread.
            timer = new Timer();
            timer.schedule(new TimeoutTask(), 20 * 1000);

        }

    }

    public abstract static class LocationCallback {
        public abstract void onLocationFound(Location location, Timer timer,
                                             LocationManager locationManager);
    }

    class TimeoutTask extends TimerTask {

        @Override
        public void run() {

            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);

            // Permissions are rechecked only when GPS was enabled. If permission is then missing,
            // the timeout ends with no callback at all.
            if (gpsEnabled)
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat
                        .checkSelfPermission(context,
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

            Location gpsLocation = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location networkLocation = null;

            if (networkEnabled)
                networkLocation = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            // For example, a GPS fix at time 5000 and a network fix at 4000 report the GPS one;
            // equal times report the network fix.
            if (gpsLocation != null && networkLocation != null) {
                // prefer the more recent fix
                if (gpsLocation.getTime() > networkLocation.getTime()) {
                    callback.onLocationFound(gpsLocation, timer,
                            locationManager);
                } else {
                    callback.onLocationFound(networkLocation, timer,
                            locationManager);
                }

                return;
            }

            if (gpsLocation != null) {
                callback.onLocationFound(gpsLocation, timer, locationManager);
                return;
            }

            if (networkLocation != null) {
                callback.onLocationFound(networkLocation, timer, locationManager);
                return;
            }

            // A null location tells the caller that no fix was available.
            callback.onLocationFound(null, timer, locationManager);

        }
    }
}
