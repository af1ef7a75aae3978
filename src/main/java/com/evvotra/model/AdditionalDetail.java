/*
 * Holds a title, a key and a list of strings. setValues and getDescriptions are the only write and
 * read of the list, and a list changed by its owner after setValues shows those changes through
 * getDescriptions.
 */
package com.evvotra.model;

import java.util.ArrayList;

/**
 * One extra event detail. values is kept by reference as set and is null until set.
 */
public class AdditionalDetail {
    private String title;
    private String key;
    private ArrayList<String> values;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The setter name differs: this returns what setValues stored.
     */
    public ArrayList<String> getDescriptions() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }
}
