/*
 * Exercises LocationFinder.startLocating against Robolectric's shadow LocationManager. It checks
 * which providers receive update requests, depending on which are enabled and which permissions
 * are granted, and that the callback hears only the first fix. providers() switches providers on
 * the application's location manager and returns it, so a test can feed or inspect it through its
 * shadow. Permissions are granted on the application's shadow before startLocating, because the
 * request is made at that call.
 */
package com.evvotra.helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)

public class LocationFinderTest {

    /** The device's location manager with the given providers switched on. */
    private static LocationManager providers(boolean gps, boolean network) {
        // The application's location manager is the one the finder reaches through the same
        // context, so the enabled flags set here are the ones it sees.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        return manager;
    }

    @Test
    public void firstFixIsDeliveredOnceAndUpdatesStop() {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager manager = providers(true, false);
        // Fine location is granted before starting; the last test shows that without a location
        // permission no request is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<Location> found = new ArrayList<>();

        new LocationFinder().startLocating(context, new LocationFinder.LocationCallback() {
            @Override
            public void onLocationFound(Location location, Timer timer, LocationManager locationManager) {
                found.add(location);
            }
        });
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        // simulateLocation hands the fix to the registered listeners, and idling the main looper
        // runs whatever delivery they post there.
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // A second, blank fix would add a second entry if updates were still running, so a size of
        // one shows they stopped after the first fix.
        shadowOf(manager).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, found.size());
        // The 1e-9 tolerance only allows for double comparison; the delivered fix must be the
        // first one, with latitude 12.97.
        assertEquals(12.97, found.get(0).getLatitude(), 1e-9);
    }

    @Test
    public void noProviderMeansNoRequest() {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager manager = providers(false, false);

        // With both providers off no request is expected, and the null callback is passed as it
        // stands.
        new LocationFinder().startLocating(context, null);

        assertEquals(0, shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void onlyTheEnabledProviderIsAskedAndOnlyWithPermission() {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager manager = providers(false, true);
        LocationFinder.LocationCallback ignored = new LocationFinder.LocationCallback() {
            @Override
            public void onLocationFound(Location location, Timer timer, LocationManager locationManager) {
            }
        };

        new LocationFinder().startLocating(context, ignored);
        // The network provider is enabled, but without any location permission it still gets no
        // request.
        assertEquals(0, shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // A new finder after the grant, so the first finder's state plays no part in the counts
        // below.
        LocationFinder finder = new LocationFinder();
        finder.startLocating(context, ignored);

        assertEquals(0, shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        // Only the enabled provider is asked, exactly once; the disabled GPS provider gets
        // nothing.
        assertEquals(1, shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
        // Stops the finder so its one outstanding request does not stay registered.
        finder.stop();
    }
}
