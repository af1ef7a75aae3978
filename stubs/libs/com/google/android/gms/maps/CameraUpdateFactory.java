// Stand-in for the Google Maps Android SDK's CameraUpdateFactory: works out camera targets and
// zoom levels on the Web Mercator projection (the world is 256 px wide at zoom 0 and doubles with
// each zoom level); no map is rendered.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Usable at any time here; the library's factory throws until the map or MapsInitializer has
 * initialized it.
 */
public final class CameraUpdateFactory {

    static final double WORLD_SIZE = 256;
    private static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, Float.NaN);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }

    /** Centres the bounds and takes the highest zoom at which they fit in width x height less padding on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double west = x(bounds.southwest.longitude);
        double east = x(bounds.northeast.longitude);
        double north = y(bounds.northeast.latitude);
        double south = y(bounds.southwest.latitude);
        double zoomX = Math.log((width - 2 * padding) / (WORLD_SIZE * (east - west))) / Math.log(2);
        double zoomY = Math.log((height - 2 * padding) / (WORLD_SIZE * (south - north))) / Math.log(2);
        float zoom = (float) Math.min(MAX_ZOOM, Math.min(zoomX, zoomY));
        return new CameraUpdate(unproject((west + east) / 2, (north + south) / 2), zoom);
    }

    /** Longitude to the world's x, from 0 (180 W) to 1 (180 E). */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to the world's y, from 0 (north) to 1 (south). */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng unproject(double x, double y) {
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp(Math.PI * (1 - 2 * y))) - Math.PI / 2);
        return new LatLng(latitude, x * 360 - 180);
    }
}
