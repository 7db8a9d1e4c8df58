/*
 * Wraps one list of Singer, which is null until setArtists runs; the getter returns that same
 * list.
 */
package com.dalvotix.bean;

import java.util.ArrayList;

public class SingerData {

    private ArrayList<Singer> artists;


    public SingerData() {
    }

    public void setArtists(ArrayList<Singer> artists) {
        this.artists = artists;
    }

    public ArrayList<Singer> getArtists() {
        return this.artists;
    }


}
