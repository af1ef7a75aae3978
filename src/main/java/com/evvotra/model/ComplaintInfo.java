/*
 * Mutable holder for one event's details: text fields, two string forms each of the start and end
 * time, a duration string and two Calendar objects. Nothing is parsed, validated or derived. Each
 * getter returns exactly what its setter last stored, so unset strings and calendars read as null
 * and the id reads as 0.
 */
package com.evvotra.model;

import java.util.Calendar;

/**
 * An event opened from a notification. setId and setEventId set the one id, and getDuration reads
 * the event duration. Times are kept as the given text; the calendars are held by reference.
 */
public class ComplaintInfo {
    /**
     * setId and setEventId share this one field, so whichever of them ran last decides the value.
     */
    private int id;
    private String title;
    private String description;
    private String location;
    private String locationCoordinates;
    private String timestamp;
    /**
     * Start and end each come as a display time and a timestamp string. They are stored separately
     * and never checked against each other or against the calendars.
     */
    private String eventStartTime;
    private String eventStartTimestamp;
    private String eventEndTime;
    private String eventEndTimestamp;
    private String eventDuration;
    /**
     * Kept by reference, so if a caller later changes the Calendar it passed, this object's start
     * changes too. Copy the Calendar first if that matters.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEventId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocationCoordinates() {
        return locationCoordinates;
    }

    public void setLocationCoordinates(String locationCoordinates) {
        this.locationCoordinates = locationCoordinates;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getEventStartTime() {
        return eventStartTime;
    }

    public void setEventStartTime(String eventStartTime) {
        this.eventStartTime = eventStartTime;
    }

    public void setEventStartTimestamp(String eventStartTimestamp) {
        this.eventStartTimestamp = eventStartTimestamp;
    }

    public String getEventEndTime() {
        return eventEndTime;
    }

    public void setEventEndTime(String eventEndTime) {
        this.eventEndTime = eventEndTime;
    }

    public String getEventEndTimestamp() {
        return eventEndTimestamp;
    }

    public void setEventEndTimestamp(String eventEndTimestamp) {
        this.eventEndTimestamp = eventEndTimestamp;
    }

    /**
     * The getter for eventDuration goes by this shorter name and pairs with setEventDuration.
     */
    public String getDuration() {
        return eventDuration;
    }

    public void setEventDuration(String eventDuration) {
        this.eventDuration = eventDuration;
    }

    public Calendar getStartCalendar() {
        return startCalendar;
    }

    public void setStartCalendar(Calendar startCalendar) {
        this.startCalendar = startCalendar;
    }

    public Calendar getEndCalendar() {
        return endCalendar;
    }

    public void setEndCalendar(Calendar endCalendar) {
        this.endCalendar = endCalendar;
    }
}
