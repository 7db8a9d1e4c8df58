/*
 * Keeps two separate lists of the same element type, SongCategory, one under languages and one
 * under styles; both are null until set.
 */
package com.dalvotix.bean;

import java.util.ArrayList;

public class SongCategoryData {

    private ArrayList<SongCategory> languages;
    private ArrayList<SongCategory> styles;

    public void setLanguages(ArrayList<SongCategory> languages) {
        this.languages = languages;
    }

    public ArrayList<SongCategory> getLanguages() {
        return this.languages;
    }

    public void setStyles(ArrayList<SongCategory> styles) {
        this.styles = styles;
    }

    public ArrayList<SongCategory> getStyles() {
        return this.styles;
    }


}
