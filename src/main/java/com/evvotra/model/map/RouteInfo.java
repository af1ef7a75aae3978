package com.evvotra.model.map;

import com.google.android.gms.maps.model.LatLng;
import com.evvotra.helpers.map.RoadSegment;

/**
 * A route's endpoints, segment and marker group, all held by reference and null until set.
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
    private RoadSegment segment;
    private MarkerGroup markerGroup;
    private String id;
    private String distanceAway;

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

    public void setRoadSegment(RoadSegment segment) {
        this.segment = segment;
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

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * The road list names below reach the fields above: roadNo is startAddress (getStartAddress),
     * length is distance, startPoint and endPoint are origin and destination, landmarks is
     * markerGroup, and the segment is also read as the road side.
     */
    public void setRoadNo(String roadNo) {
        this.startAddress = roadNo;
    }

    public void setLength(double length) {
        this.distance = length;
    }

    public void setStartPoint(LatLng startPoint) {
        this.origin = startPoint;
    }

    public void setEndPoint(LatLng endPoint) {
        this.destination = endPoint;
    }

    public void setLandmarks(MarkerGroup landmarks) {
        this.markerGroup = landmarks;
    }

    public void setSegment(RoadSegment segment) {
        this.segment = segment;
    }

    public RoadSegment getSegment() {
        return segment;
    }

    public RoadSegment getRoadSide() {
        return segment;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoadId() {
        return id;
    }

    public String getRoadName() {
        return name;
    }

    public void setDistanceAway(String distanceAway) {
        this.distanceAway = distanceAway;
    }
}
