/*
 * Holds a list of FollowAbleUser; unlike the other response classes here, it does not extend
 * BaseResponse.
 */
package com.dalvotix.bean;

import java.util.ArrayList;

public class UserListResponse {
    private ArrayList<FollowAbleUser> users;

    public ArrayList<FollowAbleUser> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<FollowAbleUser> users) {
        this.users = users;
    }
}
