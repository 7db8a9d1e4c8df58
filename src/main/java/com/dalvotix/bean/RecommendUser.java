/*
 * Data bean for one recommended user: identity, profile text, a recommendation category, both
 * follow directions and a list of works. Only the following flag has a setter, so a follow or
 * unfollow can update the bean in place without a reload.
 */
package com.dalvotix.bean;

import java.util.List;

public class RecommendUser {
    private String id;
    private String userId;
    private String nickname;
    private String avatar;
    private String signature;
    private int recCategroy;
    private boolean isFollowing;
    private boolean isFollower;
    private List<Work> works;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSignature() {
        return signature;
    }

    public int getRecCategroy() {
        return recCategroy;
    }

    public boolean isIsFollowing() {
        return isFollowing;
    }

    public void setIsFollowing(boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    public boolean isIsFollower() {
        return isFollower;
    }

    public List<Work> getWorks() {
        return works;
    }
}
