// Stand-in for the Google Maps Android SDK's OnMapReadyCallback: told the GoogleMap once the map
// of a SupportMapFragment is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
