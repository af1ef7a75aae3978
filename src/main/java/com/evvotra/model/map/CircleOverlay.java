/*
 * A map circle as a center LatLng and a float radius, both stored as given with no unit or range
 * check.
 */
package com.evvotra.model.map;

import com.google.android.gms.maps.model.LatLng;

public class CircleOverlay {
    private LatLng center;
    private float radius;

    public LatLng getCenter() {
        return center;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public float getRadius() {
        return radius;
    }
}
