/*
 * Holds the followings list of FollowingsWork items as an ArrayList, kept by reference and null
 * until set.
 */
package com.dalvotix.bean;

import java.util.ArrayList;

public class FollowingsWorkData {
    private ArrayList<FollowingsWork> followings;

    public ArrayList<FollowingsWork> getFollowings() {
        return followings;
    }

    public void setFollowings(ArrayList<FollowingsWork> followings) {
        this.followings = followings;
    }

}
