package com.dalvotix.bean;

/**
 * Friendship state of a user in both directions.
 */
public class FriendBean {
    private boolean isFollowing;
    private boolean isFollower;

    public boolean isIsFollowing() {
        return isFollowing;
    }

    public boolean isIsFollower() {
        return isFollower;
    }
}
