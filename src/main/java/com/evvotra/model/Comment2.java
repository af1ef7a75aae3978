/*
 * Each setter stores its argument unchanged. The raw timestamp is kept apart from the relative one
 * and only the relative one is exposed, so display code gets null from getPostedOn unless
 * setTimestampAgo was called.
 */
package com.evvotra.model;

/**
 * One event comment. getText reads the description and getPostedOn the relative time given to
 * setTimestampAgo; user is kept by reference and may be null.
 */
public class Comment2 {
    private String id;
    private String description;
    private String timestamp;
    private String timestampAgo;
    private User user;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Stored beside timestampAgo; setting it does not change getPostedOn.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getPostedOn() {
        return timestampAgo;
    }

    public void setTimestampAgo(String timestampAgo) {
        this.timestampAgo = timestampAgo;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
