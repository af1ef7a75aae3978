/*
 * One titled map marker with an index, a selection flag and a LatLng position. getSideId returns
 * the same index as getIndex, so setIndex sets both.
 */
package com.evvotra.model.map;

import com.google.android.gms.maps.model.LatLng;

public class PlaceMarker {
    private String title;
    private int index;
    /**
     * Write-only here: set by setSelected, with no getter in this class.
     */
    private boolean selected;
    private LatLng position;

    public String getTitle() {
        return title;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIndex() {
        return index;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * The road side, stored as index.
     */
    public int getSideId() {
        return index;
    }
}
