/*
 * Mutable holder for one map segment: a start and end position, display text, an image address, a
 * radius and a count. Values are filled through setters and read back through getters. Nothing is
 * checked, so unset fields stay null, or zero for the radius and count.
 */
package com.evvotra.helpers.roads;

import com.google.android.gms.maps.model.LatLng;

public class RoadSegment {

  private LatLng location;
  private LatLng destination;
  private String title;
  private String subtitle;
  private String imageUrl;
  private double radius;
  private int count;

  public int getCount() {
    return count;
  }

  public void setRadius(double radius) {
    this.radius = radius;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setLocation(LatLng location) {
    this.location = location;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  public void setDestination(LatLng destination) {
    this.destination = destination;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public double getRadius() {
    return radius;
  }

  public LatLng getLocation() {
    return location;
  }

  public LatLng getDestination() {
    return destination;
  }
}
