/*
 * A labelled list of PlaceMarker entries with expanded, loading and enabled flags. markers starts
 * as an empty list, and setMarkers replaces it by reference, so later changes to the passed list
 * show here.
 */
package com.evvotra.model.map;

import java.util.ArrayList;

public class MarkerGroup {
    private ArrayList<PlaceMarker> markers = new ArrayList<>();
    private String label;
    private boolean expanded;
    private boolean loading;
    private boolean enabled;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMarkers(ArrayList<PlaceMarker> markers) {
        this.markers = markers;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ArrayList<PlaceMarker> getMarkers() {
        return markers;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
