/*
 * Carries one complaint's form data: title, description, address, landmark, ward, pincode, a local
 * image path, an image URL, category, sub-category, contact details, a count and an anonymous
 * flag. Every member is a plain accessor with no validation, so strings stay null, count stays 0
 * and anonymous stays false until set. pincode has two writers, setPincode and setRedirectTo, and
 * getPincode returns whichever value was written last.
 */
package com.evvotra.model;

public class ComplaintForm {

    private String title;
    private String description;
    private String address;
    private String landmark;
    private String ward;
    /**
     * Written both by setPincode and by setRedirectTo, so the setter called last decides what
     * getPincode returns.
     */
    private String pincode;
    private String imagePath;
    private String imageUrl;
    private String complaintType;
    private String subCategory;
    private String email;
    private String contactName;
    private String contactPhone;
    private int count;
    private boolean anonymous;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public String getTitle() {
        return title;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

    public String getWard() {
        return ward;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getPincode() {
        return pincode;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactName() {
        return contactName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setComplaintType(String complaintType) {
        this.complaintType = complaintType;
    }

    public String getEmail() {
        return email;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getComplaintType() {
        return complaintType;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getDescription() {
        return description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Fills what getPincode returns (the adapter tests it for "started_following").
     */
    public void setRedirectTo(String redirectTo) {
        this.pincode = redirectTo;
    }
}
