/*
 * Mutable bean pairing a singer category key with its display title; both fields have setters.
 */
package com.dalvotix.bean;

public class SingerCategory {
    private String category;
    private String title;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
