/*
 * Wraps one list of Song in the musics field, which is null until setMusics stores it.
 */
package com.dalvotix.bean;

import java.util.ArrayList;

public class SongsData {

    private ArrayList<Song> musics;


    public SongsData() {
    }

    public void setMusics(ArrayList<Song> musics) {
        this.musics = musics;
    }

    public ArrayList<Song> getMusics() {
        return this.musics;
    }
}
