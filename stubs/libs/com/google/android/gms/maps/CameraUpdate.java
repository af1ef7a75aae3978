// Stand-in for the Google Maps Android SDK's CameraUpdate: the camera target and/or zoom level a
// GoogleMap moves to (a null target or a NaN zoom leaves that part of the camera as it is).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
