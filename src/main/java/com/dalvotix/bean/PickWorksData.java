/*
 * Holds the selections list of FollowingsWork items as an ArrayList, kept by reference and null
 * until set.
 */
package com.dalvotix.bean;

import java.util.ArrayList;

public class PickWorksData {
    private ArrayList<FollowingsWork> selections;

    public void setSelections(ArrayList<FollowingsWork> selections) {
        this.selections = selections;
    }

    public ArrayList<FollowingsWork> getSelections() {
        return selections;
    }
}
