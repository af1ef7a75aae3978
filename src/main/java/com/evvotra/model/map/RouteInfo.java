package com.evvotra.model.map;

import com.google.android.gms.maps.model.LatLng;
import com.evvotra.helpers.map.RoadSegment;

/**
 * A route's endpoints, directions and marker group, all held by reference and null until set.
 * distance carries whatever unit the caller passes.
 */
public class RouteInfo {
    private String name;
    private String startAddress;
    private String endAddress;
    private String note;
    private LatLng origin;
    private LatLng destination;
    private double distance;
    private RoadSegment directions;
    private MarkerGroup markerGroup;

    public RoadSegment getDirections() {
        return directions;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setOrigin(LatLng origin) {
        this.origin = origin;
    }

    public void setMarkerGroup(MarkerGroup markerGroup) {
        this.markerGroup = markerGroup;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The setter name differs from the field: this fills what getDirections returns.
     */
    public void setRoadSegment(RoadSegment directions) {
        this.directions = directions;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getName() {
        return name;
    }

    public void setDestination(LatLng destination) {
        this.destination = destination;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
