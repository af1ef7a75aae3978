// Stand-in for the Google Maps Android SDK's Polyline: a line recorded on a GoogleMap stand-in,
// made from its PolylineOptions; remove() takes it off that map. No line is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> owner;
    final List<LatLng> points;
    final float width;

    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        points = new ArrayList<>(options.points);
        width = options.width;
    }

    public void remove() {
        owner.remove(this);
    }
}
