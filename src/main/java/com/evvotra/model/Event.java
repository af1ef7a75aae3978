/*
 * Mutable holder for one volunteering event. It keeps identity and text, the start and end
 * timestamps, links, counters and flags, plus references to the location, organizer, categories,
 * details, volunteers, media and comments. Setters store values exactly as given, with no
 * validation and no copying. The many alias getters let the same field be read under several
 * names.
 */
package com.evvotra.model;

import java.util.ArrayList;

/**
 * One volunteering event. Several getters read one field under other names: the start and end
 * timestamps ("yyyy-MM-dd HH:mm:ss" text, not parsed here) back every date getter, the banner
 * backs getImage, getImagePath and getImageUrl, and the user backs getOrganizer. Lists and
 * objects are kept by reference and are null until set; isBookmarked has no setter and stays
 * false.
 */
public class Event {
    /**
     * Both getId and getEventId read this.
     */
    private String id;
    private String title;
    private String description;
    private String startTimestamp;
    private String endTimestamp;
    private String timestamp;
    private String timestampAgo;
    private String banner;
    private String url;
    private String webUrl;
    private String complaintId;
    /**
     * Exposed as getVolunteeredHours. It is kept apart from confirmedVolunteersCount and from the
     * volunteers list, and none of the three updates the others.
     */
    private int volunteersHours;
    private int confirmedVolunteersCount;
    private boolean editable;
    private boolean openEvent;
    private boolean fullDayEvent;
    /**
     * One flag sits behind isVolunteered, isVolunteering, setVolunteerStatus and setVolunteering,
     * so either setter overwrites the value the other set.
     */
    private boolean volunteerStatus;
    /**
     * Read through isClosureSubmitted, so setClosed(true) makes that method return true.
     */
    private boolean closed;
    private boolean bookmarked;
    private Location2 location;
    private User user;
    /**
     * Also returned by getTags. The stored list itself is handed out, so adding to the returned
     * list changes this event.
     */
    private ArrayList<String> categories;
    private ArrayList<AdditionalDetail> additionalDetails;
    private ArrayList<Volunteer> volunteers;
    private ArrayList<EventImage> media;
    /**
     * Unlike the other lists, this one starts empty, so getComments returns a list that can be
     * appended to before setComments is ever called.
     */
    private ArrayList<Comment2> comments = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getEventId() {
        return id;
    }

    public void setId(String id) {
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

    /**
     * All four start getters return the raw startTimestamp text unchanged, and none of them splits
     * or formats it.
     */
    public String getStartDate() {
        return startTimestamp;
    }

    public String getStartDateTime() {
        return startTimestamp;
    }

    public String getDate() {
        return startTimestamp;
    }

    public String getEventDate() {
        return startTimestamp;
    }

    public void setStartTimestamp(String startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    /**
     * The end getters likewise all return endTimestamp, so getEndDate and getEventEndTimestamp
     * give identical strings.
     */
    public String getEndDate() {
        return endTimestamp;
    }

    public String getEndDateTime() {
        return endTimestamp;
    }

    public String getEventEndTime() {
        return endTimestamp;
    }

    public String getEventEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(String endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns the relative timestampAgo text, not the timestamp field.
     */
    public String getCreatedOn() {
        return timestampAgo;
    }

    public void setTimestampAgo(String timestampAgo) {
        this.timestampAgo = timestampAgo;
    }

    public String getImage() {
        return banner;
    }

    public String getImagePath() {
        return banner;
    }

    public String getImageUrl() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    /**
     * getEventLink returns url while getShareText returns webUrl. They are separate fields, set by
     * setUrl and setWebUrl.
     */
    public String getEventLink() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShareText() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getComplaintId() {
        return complaintId;
    }

    public String getComplaint() {
        return complaintId;
    }

    public void setComplaintId(String complaintId) {
        this.complaintId = complaintId;
    }

    public int getVolunteeredHours() {
        return volunteersHours;
    }

    public void setVolunteersHours(int volunteersHours) {
        this.volunteersHours = volunteersHours;
    }

    public void setConfirmedVolunteersCount(int confirmedVolunteersCount) {
        this.confirmedVolunteersCount = confirmedVolunteersCount;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setOpenEvent(boolean openEvent) {
        this.openEvent = openEvent;
    }

    public void setFullDayEvent(boolean fullDayEvent) {
        this.fullDayEvent = fullDayEvent;
    }

    public boolean isVolunteered() {
        return volunteerStatus;
    }

    public boolean isVolunteering() {
        return volunteerStatus;
    }

    public void setVolunteerStatus(boolean volunteerStatus) {
        this.volunteerStatus = volunteerStatus;
    }

    public void setVolunteering(boolean volunteerStatus) {
        this.volunteerStatus = volunteerStatus;
    }

    public boolean isClosureSubmitted() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    /**
     * Null until setLocation runs, so a chained call such as getLocation().getAddress() needs the
     * location set first.
     */
    public Location2 getLocation() {
        return location;
    }

    public void setLocation(Location2 location) {
        this.location = location;
    }

    public User getUser() {
        return user;
    }

    public User getOrganizer() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    public ArrayList<String> getTags() {
        return categories;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    public ArrayList<AdditionalDetail> getAdditionalDetails() {
        return additionalDetails;
    }

    public void setAdditionalDetails(ArrayList<AdditionalDetail> additionalDetails) {
        this.additionalDetails = additionalDetails;
    }

    /**
     * getAttendees returns the same list, volunteers whose present flag is false included; nothing
     * here filters by attendance.
     */
    public ArrayList<Volunteer> getVolunteers() {
        return volunteers;
    }

    public ArrayList<Volunteer> getAttendees() {
        return volunteers;
    }

    public void setVolunteers(ArrayList<Volunteer> volunteers) {
        this.volunteers = volunteers;
    }

    /**
     * getMedia and getMediaList hand out one and the same list reference.
     */
    public ArrayList<EventImage> getMedia() {
        return media;
    }

    public ArrayList<EventImage> getMediaList() {
        return media;
    }

    public void setMedia(ArrayList<EventImage> media) {
        this.media = media;
    }

    public ArrayList<Comment2> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment2> comments) {
        this.comments = comments;
    }
}
