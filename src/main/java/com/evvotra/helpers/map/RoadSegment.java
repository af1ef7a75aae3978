/*
 * Adds identity and display fields to the roads RoadSegment and maps the start and end names onto
 * its location and destination. setStart, setStartPoint and getStartPoint all reach one stored
 * value, and the end names share another. Setting a start here therefore changes what getLocation
 * returns to code that sees only the base type.
 */
package com.evvotra.helpers.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * One surveyed segment of a road ("segment" in the road answers). Its start and end points are
 * the location and destination of com.evvotra.helpers.roads.RoadSegment.
 */
public class RoadSegment extends com.evvotra.helpers.roads.RoadSegment {

    private String id;
    private int sideId;
    private String segmentNo;
    /**
     * Kept as the text given; nothing here parses it.
     */
    private String distanceAway;
    /**
     * 0.0 until setLength is called.
     */
    private double length;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The segment id under the name the survey requests use.
     */
    public String getSegmentId() {
        return id;
    }

    public int getSideId() {
        return sideId;
    }

    public void setSideId(int sideId) {
        this.sideId = sideId;
    }

    public String getSegmentNo() {
        return segmentNo;
    }

    public void setSegmentNo(String segmentNo) {
        this.segmentNo = segmentNo;
    }

    public String getDistanceAway() {
        return distanceAway;
    }

    public void setDistanceAway(String distanceAway) {
        this.distanceAway = distanceAway;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public LatLng getStartPoint() {
        return getLocation();
    }

    public void setStartPoint(LatLng startPoint) {
        setLocation(startPoint);
    }

    /**
     * Same as setStartPoint; setEnd likewise matches setEndPoint.
     */
    public void setStart(LatLng start) {
        setLocation(start);
    }

    public LatLng getEndPoint() {
        return getDestination();
    }

    public void setEndPoint(LatLng endPoint) {
        setDestination(endPoint);
    }

    public void setEnd(LatLng end) {
        setDestination(end);
    }
}
