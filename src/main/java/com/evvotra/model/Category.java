/*
 * Three string fields with two read names for the title: getTitle and getName return the same
 * value, so setTitle changes both.
 */
package com.evvotra.model;

/**
 * A complaint category. getName reads the title and getImageUrl the picture; all values stay null
 * until set.
 */
public class Category {
    private String id;
    private String title;
    private String picture;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return picture;
    }

    /**
     * The only write of the picture URL that getImageUrl reads.
     */
    public void setPicture(String picture) {
        this.picture = picture;
    }
}
