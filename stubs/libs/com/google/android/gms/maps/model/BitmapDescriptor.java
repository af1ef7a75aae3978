// Stand-in for the Google Maps Android SDK's BitmapDescriptor: holds the hue of a default marker
// icon; no bitmap is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
