/*
 * Adds a polyline through a list of map points to a Google map, using one shared instance that
 * getInstance creates on its first call and returns on every later call.
 */
package com.evvotra.appdata;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * Draws a route on the survey map as a polyline through its points.
 */
public class PolylineDrawer {

    private static PolylineDrawer instance;

    public static PolylineDrawer getInstance() {
        if (instance == null) {
            instance = new PolylineDrawer();
        }
        return instance;
    }

    /**
     * Points are joined in list order. The returned Polyline is the handle for changing or
     * removing the line later.
     */
    public Polyline drawPolyline(GoogleMap map, List<LatLng> points) {
        return map.addPolyline(new PolylineOptions().addAll(points));
    }
}
