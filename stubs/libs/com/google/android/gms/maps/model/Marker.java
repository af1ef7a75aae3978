// Stand-in for the Google Maps Android SDK's Marker: a marker recorded on a GoogleMap stand-in,
// made from its MarkerOptions; remove() takes it off that map. No marker is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;
    private final LatLng position;
    final float anchorU;
    final float anchorV;
    final String title;
    final String snippet;
    final BitmapDescriptor icon;

    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        position = options.position;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        owner.remove(this);
    }
}
