/*
 * Holds one event media entry as strings: an id, the media URL, the uploader's id, and channel and
 * role ids. All are stored as given, without checks.
 */
package com.evvotra.model;

/**
 * One event media entry. getUrl reads what setMedia stored and getUserId what setUploadBy stored;
 * unset values read as null.
 */
public class EventImage {
    private String id;
    private String media;
    private String uploadBy;
    /**
     * channelId and userRoleId are kept only through setters, and no getter here exposes them.
     */
    private String channelId;
    private String userRoleId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getUserId() {
        return uploadBy;
    }

    public void setUploadBy(String uploadBy) {
        this.uploadBy = uploadBy;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setUserRoleId(String userRoleId) {
        this.userRoleId = userRoleId;
    }
}
