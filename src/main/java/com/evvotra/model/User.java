/*
 * Holds a person's id, full name, avatar URL, email, mobile number and organization as strings,
 * each set separately. Nothing is validated, and alias getters return the same fields under
 * different names.
 */
package com.evvotra.model;

/**
 * An event organizer or commenter. getName reads the full name, getPhone the mobile number, and
 * getImageUrl and getProfileImage the avatar; unset values read as null.
 */
public class User {
    private String id;
    private String fullName;
    private String avatar;
    private String email;
    private String mobileNumber;
    private String organization;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return fullName;
    }

    /**
     * The name is stored whole, with no split into first and last parts.
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getImageUrl() {
        return avatar;
    }

    public String getProfileImage() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns exactly what setMobileNumber stored, with no formatting and no prefix added.
     */
    public String getPhone() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }
}
