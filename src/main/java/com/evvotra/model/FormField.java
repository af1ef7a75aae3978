/*
 * Display data for one form field: label, hint, current value, tag, a size that starts at 72 and
 * an enabled flag that starts false, with strings starting empty rather than null. A second set of
 * accessors for an image card reads and writes the same six fields, so setting a value under one
 * name changes it under the other as well. One object therefore holds either a form field or a
 * card at a time.
 */
package com.evvotra.model;

public class FormField {
    private String label = "";
    private String hint = "";
    private String value = "";
    private String tag = "";
    /**
     * Stays 72 until setSize or setImageHeight changes it; no unit is fixed here.
     */
    private int size = 72;
    /**
     * Starts false, so isEnabled and isTitleVisible both return false on a new object.
     */
    private boolean enabled = false;

    public String getValue() {
        return value;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setValue(String text) {
        this.value = text;
    }

    public void setEnabled(boolean editable) {
        this.enabled = editable;
    }

    public int getSize() {
        return size;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getLabel() {
        return label;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getHint() {
        return hint;
    }

    public String getTag() {
        return tag;
    }

    /**
     * The primer card names below reach the fields above: title is label, imageUrl is value,
     * textColor is hint, redirectUrl (getLinkUrl) is tag, imageHeight (getHeight) is size and
     * showTitle (isTitleVisible) is enabled.
     */
    public void setTitle(String title) {
        this.label = title;
    }

    public String getTitle() {
        return label;
    }

    public void setImageUrl(String imageUrl) {
        this.value = imageUrl;
    }

    public String getImageUrl() {
        return value;
    }

    public void setTextColor(String textColor) {
        this.hint = textColor;
    }

    public String getTextColor() {
        return hint;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.tag = redirectUrl;
    }

    public String getLinkUrl() {
        return tag;
    }

    public void setImageHeight(int imageHeight) {
        this.size = imageHeight;
    }

    public int getHeight() {
        return size;
    }

    public void setShowTitle(boolean showTitle) {
        this.enabled = showTitle;
    }

    public boolean isTitleVisible() {
        return enabled;
    }
}
