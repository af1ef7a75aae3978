/*
 * Getter and setter names differ from the fields they reach, so each read name pairs with its own
 * write names: getUserName with setUserFullName, getUserImage with setUserPicture, getHeading with
 * setStatusTitle or setComplaintStatusTitle, and getImages or getImageUrls with setPictureUrls or
 * setSmallPictures. Where two setters reach one field, the last call wins.
 */
package com.evvotra.model;

import java.util.ArrayList;

/**
 * One complaint comment. getHeading reads the status title, getColor the status colour as an int,
 * and getImages and getImageUrls the small picture URLs; the large URLs are kept but not read.
 * Lists are kept by reference and everything is null (colour 0) until set.
 */
public class Comment {
    private String id;
    private String userId;
    private String userFullName;
    private String userPicture;
    private String description;
    private String statusId;
    private String statusTitle;
    private String postedOn;
    /**
     * If read as an Android colour int, the default 0 is fully transparent.
     */
    private int statusColor;
    private ArrayList<String> pictureUrls;
    private ArrayList<String> largePictureUrls;

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getUserImage() {
        return userPicture;
    }

    public void setUserPicture(String userPicture) {
        this.userPicture = userPicture;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Same field as setStatusId; whichever runs later wins.
     */
    public void setStatus(String statusId) {
        this.statusId = statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getHeading() {
        return statusTitle;
    }

    public void setStatusTitle(String statusTitle) {
        this.statusTitle = statusTitle;
    }

    /**
     * Writes the same field as setStatusTitle, which getHeading reads.
     */
    public void setComplaintStatusTitle(String statusTitle) {
        this.statusTitle = statusTitle;
    }

    public String getPostedOn() {
        return postedOn;
    }

    public void setPostedOn(String postedOn) {
        this.postedOn = postedOn;
    }

    public int getColor() {
        return statusColor;
    }

    public void setStatusColor(int statusColor) {
        this.statusColor = statusColor;
    }

    /**
     * getImages and getImageUrls return the same list object, so a change made through one shows
     * in the other.
     */
    public ArrayList<String> getImages() {
        return pictureUrls;
    }

    public ArrayList<String> getImageUrls() {
        return pictureUrls;
    }

    public void setPictureUrls(ArrayList<String> pictureUrls) {
        this.pictureUrls = pictureUrls;
    }

    /**
     * Same as setPictureUrls; the list is not copied.
     */
    public void setSmallPictures(ArrayList<String> pictureUrls) {
        this.pictureUrls = pictureUrls;
    }

    public void setLargePictureUrls(ArrayList<String> largePictureUrls) {
        this.largePictureUrls = largePictureUrls;
    }

    /**
     * Writes the same field as setLargePictureUrls.
     */
    public void setLargePictures(ArrayList<String> largePictureUrls) {
        this.largePictureUrls = largePictureUrls;
    }
}
