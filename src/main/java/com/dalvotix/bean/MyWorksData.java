package com.dalvotix.bean;

import java.util.ArrayList;

/**
 * Holds the works list of MyWork items as an ArrayList, null until set.
 */
public class MyWorksData {
    private ArrayList<MyWork> works;

    public ArrayList<MyWork> getWorks() {
        return works;
    }

    public void setWorks(ArrayList<MyWork> works) {
        this.works = works;
    }
}
