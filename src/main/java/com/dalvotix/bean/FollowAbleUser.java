/*
 * Extends the User model with follow data: an id mapped into seq, follow and followed times as
 * text and as long timestamps, following and follower flags, a socialite user id and a FriendBean.
 * Each member is a plain field with a getter and a setter.
 */
package com.dalvotix.bean;

import com.google.gson.annotations.SerializedName;
import com.dalvotix.ormlite.model.User;

public class FollowAbleUser extends User{
    /**
     * Gson reads and writes this field under the JSON key id, so the id value lands in seq and
     * getSeq returns it.
     */
    @SerializedName("id")
    private String seq;
    private String followAt;
    /**
     * Gson matches JSON keys to exact field names, so this field takes the key followAtTimeStamp
     * with a capital S, while followedAtTimestamp uses a lower-case s. Both are long, so epoch
     * milliseconds fit without overflow.
     */
    private long followAtTimeStamp;
    /**
     * The explicit false is the same default a boolean field already gets.
     */
    private boolean isFollowing = false;
    private boolean isFollower;
    private String followedAt;
    private long followedAtTimestamp;
    private String socialiteUserId;

    private FriendBean friend;

    public FriendBean getFriend() {
        return friend;
    }

    public void setFriend(FriendBean friend) {
        this.friend = friend;
    }

    /**
     * The getter and setter drop the is prefix, so bean-style tools see a property named
     * following, while Gson, working on fields, uses isFollowing.
     */
    public boolean isFollowing() {
        return isFollowing;
    }

    public void setFollowing(boolean isFollowing) {
        this.isFollowing = isFollowing;
    }


    public String getFollowAt() {
        return followAt;
    }

    public void setFollowAt(String followAt) {
        this.followAt = followAt;
    }

    public long getFollowAtTimeStamp() {
        return followAtTimeStamp;
    }

    public void setFollowAtTimeStamp(long followAtTimeStamp) {
        this.followAtTimeStamp = followAtTimeStamp;
    }


    public boolean isFollower() {
        return isFollower;
    }

    public void setFollower(boolean isFollower) {
        this.isFollower = isFollower;
    }


    public String getFollowedAt() {
        return followedAt;
    }

    public void setFollowedAt(String followedAt) {
        this.followedAt = followedAt;
    }

    public long getFollowedAtTimestamp() {
        return followedAtTimestamp;
    }

    public void setFollowedAtTimestamp(long followedAtTimestamp) {
        this.followedAtTimestamp = followedAtTimestamp;
    }

    public String getSocialiteUserId() {
        return socialiteUserId;
    }

    public void setSocialiteUserId(String socialiteUserId) {
        this.socialiteUserId = socialiteUserId;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

}
