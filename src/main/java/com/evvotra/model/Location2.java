/*
 * Holds an event place as strings: city, name, landmark, separate latitude and longitude, and a
 * combined latLng text. The separate and combined coordinates are stored independently, so setting
 * latitude leaves getCoordinates unchanged, and setLatLng leaves getLatitude unchanged.
 */
package com.evvotra.model;

/**
 * An event location as plain strings. getAddress reads the name and getCoordinates the
 * "latitude,longitude" text given to setLatLng; coordinates are not parsed or checked.
 */
public class Location2 {
    private String city;
    private String name;
    private String landmark;
    private String latitude;
    private String longitude;
    private String latLng;

    public void setCity(String city) {
        this.city = city;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the place name alone, not an address built from city and landmark.
     */
    public String getAddress() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Stays null until setLatLng runs, even when latitude and longitude are both set.
     */
    public String getCoordinates() {
        return latLng;
    }

    public void setLatLng(String latLng) {
        this.latLng = latLng;
    }
}
