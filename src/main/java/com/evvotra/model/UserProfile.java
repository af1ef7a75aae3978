/*
 * A user's identity and contact data as plain strings with no parsing or checks: id, token, avatar
 * URL, name, birth date, gender, mobile, email, city, country and pincode. Every field is null
 * until its setter runs.
 */
package com.evvotra.model;

public class UserProfile {
    private String userId;
    /**
     * Stored exactly as given and returned by getToken; nothing in this class clears it.
     */
    private String token;
    private String avatarUrl;
    private String fullName;
    private String dateOfBirth;
    private String gender;
    private String mobile;
    private String email;
    private String city;
    private String country;
    private String pincode;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPincode() {
        return pincode;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getToken() {
        return token;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getFullName() {
        return fullName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
