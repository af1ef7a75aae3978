// Stand-in for the Google Maps Android SDK's BitmapDescriptorFactory: makes the descriptor of a
// default marker icon tinted with the given hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * No initialization needed, unlike the library's factory.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
