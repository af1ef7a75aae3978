/*
 * Holds a volunteer's user id, name, avatar URL, skills and two independent flags, confirmed and
 * present. Setters store values without checks and nothing is derived from them, so a volunteer
 * can be present without being confirmed.
 */
package com.evvotra.model;

import java.util.ArrayList;

/**
 * One event volunteer. getId reads the user id, getName the full name and getImageUrl the avatar.
 * confirmed and present are set separately, and skills is kept by reference.
 */
public class Volunteer {
    private String userId;
    private String fullName;
    private String avatar;
    private boolean confirmed;
    private boolean present;
    private ArrayList<String> skills;

    public String getId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getImageUrl() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public boolean isPresent() {
        return present;
    }

    /**
     * Writes the field that isPresent reads; the method names differ, but the value is the same.
     */
    public void setAttendanceStatus(boolean present) {
        this.present = present;
    }

    public void setSkills(ArrayList<String> skills) {
        this.skills = skills;
    }
}
