/*
 * Pairs a role title with an int id, both set once in the constructor. Only the title has a
 * getter.
 */
package com.evvotra.model;

/**
 * One announcement recipient role, fixed at construction. title is kept as given, null included.
 */
public class UserRole {
    private String title;
    private int id;

    public UserRole(String title, int id) {
        this.title = title;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }
}
