/*
 * Holds a list of follower entries. Each entry carries the follower's user id, nickname and
 * avatar, a follow time as text and as an int timestamp, and a reverse-follow flag with its own
 * time fields.
 */
package com.dalvotix.bean;

import java.util.List;

public class FansData {

    private List<FollowingsBean> followers;

    public List<FollowingsBean> getFollowers() {
        return followers;
    }

    public void setFollowers(List<FollowingsBean> followers) {
        this.followers = followers;
    }

    /**
     * Static nested and needing no outer instance. InterestsData declares a different nested class
     * with the same simple name, so write FansData.FollowingsBean when code uses both.
     */
    public static class FollowingsBean {

        private String followerUserId;
        private String followerNickname;
        private String followerAvatar;
        private String followAt;
        /**
         * An int holds at most 2147483647, enough for epoch seconds but not epoch milliseconds.
         */
        private int followAtTimestamp;
        private boolean isReverseFollow;
        /**
         * reverseFollowAt and reverseFollowAtTimestamp are typed Object, so they keep whatever
         * runtime type was stored and callers must check and cast before use. Both are null until
         * set.
         */
        private Object reverseFollowAt;
        private Object reverseFollowAtTimestamp;

        public String getFollowerUserId() {
            return followerUserId;
        }

        public void setFollowerUserId(String followerUserId) {
            this.followerUserId = followerUserId;
        }

        public String getFollowerNickname() {
            return followerNickname;
        }

        public void setFollowerNickname(String followerNickname) {
            this.followerNickname = followerNickname;
        }

        public String getFollowerAvatar() {
            return followerAvatar;
        }

        public void setFollowerAvatar(String followerAvatar) {
            this.followerAvatar = followerAvatar;
        }

        public String getFollowAt() {
            return followAt;
        }

        public void setFollowAt(String followAt) {
            this.followAt = followAt;
        }

        public int getFollowAtTimestamp() {
            return followAtTimestamp;
        }

        public void setFollowAtTimestamp(int followAtTimestamp) {
            this.followAtTimestamp = followAtTimestamp;
        }

        /**
         * The accessor pair is named isIsReverseFollow and setIsReverseFollow, so bean tools that
         * infer property names from methods see a boolean property called isReverseFollow.
         */
        public boolean isIsReverseFollow() {
            return isReverseFollow;
        }

        public void setIsReverseFollow(boolean isReverseFollow) {
            this.isReverseFollow = isReverseFollow;
        }

        public Object getReverseFollowAt() {
            return reverseFollowAt;
        }

        public void setReverseFollowAt(Object reverseFollowAt) {
            this.reverseFollowAt = reverseFollowAt;
        }

        public Object getReverseFollowAtTimestamp() {
            return reverseFollowAtTimestamp;
        }

        public void setReverseFollowAtTimestamp(Object reverseFollowAtTimestamp) {
            this.reverseFollowAtTimestamp = reverseFollowAtTimestamp;
        }
    }
}
