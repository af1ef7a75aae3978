// Stand-in for the Google Maps Android SDK's GoogleMap: records the markers, polylines, camera
// (target and zoom), my-location layer and UI settings the code gives it, and calls the map click
// listener with the point under a tap on the map's view; no map is rendered.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {

        void onMapClick(LatLng point);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private boolean myLocationEnabled;
    private OnMapClickListener onMapClickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Only recorded; the library throws SecurityException when location permission is not granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
    }

    /** Moves the camera at once: there is no rendered map to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /** A tap dx, dy pixels off the centre of the map's view. */
    void click(float dx, float dy) {
        if (onMapClickListener != null) {
            double worldSize = CameraUpdateFactory.WORLD_SIZE * Math.pow(2, zoom);
            onMapClickListener.onMapClick(CameraUpdateFactory.unproject(
                    CameraUpdateFactory.x(target.longitude) + dx / worldSize,
                    CameraUpdateFactory.y(target.latitude) + dy / worldSize));
        }
    }
}
