package com.dalvotix.bean;

import java.io.Serializable;

/**
 * Friendship state of a user in both directions.
 */
public class FriendBean implements Serializable {
    private boolean isFollowing;
    private boolean isFollower;

    public boolean isIsFollowing() {
        return isFollowing;
    }

    public boolean isIsFollower() {
        return isFollower;
    }
}
