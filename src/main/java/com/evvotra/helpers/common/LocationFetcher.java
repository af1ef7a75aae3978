/*
 * Runs a self-rescheduling Runnable on the main looper. Each run starts a new LocationFinder; its
 * fix is posted back to the main thread, handed to the callback, and then the same Runnable is
 * posted again after the delay. The static nextFix marks the live cycle, and every late callback
 * compares its own Runnable with it by reference and drops out when they differ. start always
 * calls stop first, so only one cycle is ever scheduled.
 */
package com.evvotra.helpers.common;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.evvotra.helpers.LocationFinder;

import java.util.Timer;

/**
 * Repeated location fixes for the survey screens until stopped: each fix comes from a
 * LocationFinder (GPS and network, last known location after its timeout), and the next one is
 * asked for the given number of seconds after the previous arrived. The state is static, so a new
 * LocationFetcher() stops what another instance started. Fixes are delivered on the main thread.
 */
public class LocationFetcher {

    /**
     * Bound to the main looper, so each run and each delivery of a fix happens on the UI thread,
     * whatever thread the finder reports on.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static LocationFinder finder;
    /**
     * Identity of the live cycle, compared with == rather than equals; null when stopped.
     */
    private static Runnable nextFix;

    public void start(final Activity activity, final LocationCallback callback, final int intervalSeconds) {
        // Clears any earlier cycle first, even one begun by another instance, because the fields
        // are static.
        stop();
        nextFix = new Runnable() {
            @Override
            public void run() {
                // Captured so the posted delivery can tell whether this cycle is still the live
                // one after a stop or restart.
                final Runnable current = this;
                // A fresh finder for each fix; the field keeps the latest one so stop can halt
                // whichever is locating now.
                finder = new LocationFinder();
                finder.startLocating(activity, new LocationFinder.LocationCallback() {
                    @Override
                    public void onLocationFound(final Location location, final Timer timer, final LocationManager locationManager) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Nothing is delivered once the updates were stopped or restarted.
                                if (nextFix == current) {
                                    callback.onLocationFound(location, timer, locationManager);
                                    // Checked again because the callback itself may have called
                                    // stop or start; without this check the old cycle would be
                                    // rescheduled alongside the new one.
                                    if (nextFix == current) {
                                        // Example: intervalSeconds 30 gives a 30000 ms delay
                                        // counted from delivery, so the real period is 30 s plus
                                        // the time the finder takes; the long multiplier keeps the
                                        // product a long.
                                        handler.postDelayed(current, intervalSeconds * 1000L);
                                    }
                                }
                            }
                        });
                    }
                });
            }
        };
        // The first fix is requested when the main looper runs this post, not synchronously inside
        // start.
        handler.post(nextFix);
    }

    /**
     * Same as start; the other start-style names below differ only in name, as stopUpdates and
     * stopLocationUpdates do for stop.
     */
    public void startUpdates(Activity activity, LocationCallback callback, int intervalSeconds) {
        start(activity, callback, intervalSeconds);
    }

    public void requestLocation(Activity activity, LocationCallback callback, int intervalSeconds) {
        start(activity, callback, intervalSeconds);
    }

    public void fetchLocation(Activity activity, LocationCallback callback, int intervalSeconds) {
        start(activity, callback, intervalSeconds);
    }

    /**
     * With nothing running both checks fail and nothing happens, so a second call has no further
     * effect.
     */
    public void stop() {
        if (nextFix != null) {
            // Removes only a pending delayed run; a finder that is already locating is handled
            // below.
            handler.removeCallbacks(nextFix);
            nextFix = null;
        }
        if (finder != null) {
            // If a fix still arrives from this finder, the nextFix check discards it, since
            // nextFix is now null.
            finder.stop();
            finder = null;
        }
    }

    public void stopUpdates() {
        stop();
    }

    public void stopLocationUpdates() {
        stop();
    }

    /**
     * One fix (null when none could be had). The screens override one of the names below.
     */
    public abstract static class LocationCallback extends LocationFinder.LocationCallback {

        @Override
        public void onLocationFound(Location location, Timer timer, LocationManager locationManager) {
            // Each fix reaches all four hooks in this order, so a screen that overrides more than
            // one gets the same fix once per override.
            onLocation(location, timer, locationManager);
            onLocationReceived(location, timer, locationManager);
            onLocationChanged(location, timer, locationManager);
            onLocationResult(location, timer, locationManager);
        }

        public void onLocation(Location location, Timer timer, LocationManager locationManager) {
        }

        public void onLocationReceived(Location location, Timer timer, LocationManager locationManager) {
        }

        public void onLocationChanged(Location location, Timer timer, LocationManager locationManager) {
        }

        public void onLocationResult(Location location, Timer timer, LocationManager locationManager) {
        }
    }
}
