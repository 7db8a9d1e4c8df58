/*
 * Holds a nested list of SingerCategory lists next to a flat list of Singer, set and read through
 * plain accessors with no copying or checks.
 */
package com.dalvotix.bean;

import java.util.ArrayList;

public class SingerCategoryData {

    /**
     * The outer list groups inner lists, and either level may be null until set.
     */
    private ArrayList<ArrayList<SingerCategory>> categories;
    private ArrayList<Singer> hotArtists;


    public SingerCategoryData() {
    }

    public void setCategories(ArrayList<ArrayList<SingerCategory>> categories) {
        this.categories = categories;
    }

    public ArrayList<ArrayList<SingerCategory>> getCategories() {
        return this.categories;
    }

    public void setHotArtists(ArrayList<Singer> hotArtists) {
        this.hotArtists = hotArtists;
    }

    public ArrayList<Singer> getHotArtists() {
        return this.hotArtists;
    }


}
