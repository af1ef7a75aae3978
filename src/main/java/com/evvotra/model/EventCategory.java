/*
 * Holds a category's title and image URL plus a selection flag. There is no separate description
 * field, so getDescription shows the title again; for example, a title of "Cleanup" appears twice
 * on a screen that shows both.
 */
package com.evvotra.model;

/**
 * An event category. getName and getDescription both read the title, and getImageUrl the image;
 * selected starts false.
 */
public class EventCategory {
    private String title;
    private String image;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public String getDescription() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
