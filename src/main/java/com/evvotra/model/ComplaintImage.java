/*
 * Plain holder for one complaint picture's id and small-image URL, filled through setters. The id
 * can be set but not read back here, and every URL getter shares the one stored value.
 */
package com.evvotra.model;

/**
 * One complaint picture. Only the small URL is kept, so getUrl and getImageUrl read it too; the
 * full-size URL lives in the complaint's own list.
 */
public class ComplaintImage {
    private String id;
    private String smallUrl;

    public void setId(String id) {
        this.id = id;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    public String getUrl() {
        return smallUrl;
    }

    public String getImageUrl() {
        return smallUrl;
    }
}
