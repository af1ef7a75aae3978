/*
 * Every field is set on its own, and no setter checks or converts its value, so whatever the
 * parser passes, null included, comes back unchanged from the matching getter.
 */
package com.evvotra.model;

import java.util.ArrayList;

/**
 * One announcement. The ids start at 0 and the rest at null; userRoles is kept by reference.
 */
public class AnnouncementData {
    private int userId;
    private int announcementId;
    private String title;
    private String userFullName;
    /**
     * Stored apart from createdAt; getTimestamp returns only this one.
     */
    private String timestamp;
    private String recipients;
    private String avatar;
    private String createdAt;
    private String description;
    private ArrayList<UserRole> userRoles;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getAnnouncementId() {
        return announcementId;
    }

    public void setAnnouncementId(int announcementId) {
        this.announcementId = announcementId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    /**
     * Returns the text as set; no parsing or formatting of time happens here.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getRecipients() {
        return recipients;
    }

    public void setRecipients(String recipients) {
        this.recipients = recipients;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUserRoles(ArrayList<UserRole> userRoles) {
        this.userRoles = userRoles;
    }
}
