/*
 * Stores a status option as an int id and a title string, with no checks. Every id accessor uses
 * the one field, so an option built with setStatus reads back the same value through getId or
 * getStatusId.
 */
package com.evvotra.model;

/**
 * A status menu option. setId, setStatusId and setStatus all set the one id, and getName reads the
 * title; id starts at 0 and title at null.
 */
public class ComplaintStatus {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatusId() {
        return id;
    }

    public void setStatusId(int id) {
        this.id = id;
    }

    public void setStatus(int id) {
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
}
