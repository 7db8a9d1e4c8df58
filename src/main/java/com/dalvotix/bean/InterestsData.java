/*
 * Holds a list of entries for the users being followed. Each entry carries that user's id,
 * nickname and avatar, a follow time as text and as an int timestamp, and a reverse-follow flag
 * with two loosely typed time fields.
 */
package com.dalvotix.bean;

import java.util.List;

public class InterestsData {
    private List<FollowingsBean> followings;

    public List<FollowingsBean> getFollowings() {
        return followings;
    }

    public void setFollowings(List<FollowingsBean> followings) {
        this.followings = followings;
    }

    /**
     * Static nested, so it needs no InterestsData instance. FansData has a different nested class
     * with this same simple name, so write InterestsData.FollowingsBean when both are in play.
     */
    public static class FollowingsBean {

        private String followUserId;
        private String followNickname;
        private String followAvatar;
        private String followAt;
        /**
         * An int caps at 2147483647, so it fits epoch seconds but would overflow on epoch
         * milliseconds.
         */
        private int followAtTimestamp;
        private boolean isReverseFollow;
        /**
         * reverseFollowAt and reverseFollowAtTimestamp are declared Object, so the stored value
         * keeps its runtime type and must be checked with instanceof before casting. Both stay
         * null when unset.
         */
        private Object reverseFollowAt;
        private Object reverseFollowAtTimestamp;

        public String getFollowUserId() {
            return followUserId;
        }

        public void setFollowUserId(String followUserId) {
            this.followUserId = followUserId;
        }

        public String getFollowNickname() {
            return followNickname;
        }

        public void setFollowNickname(String followNickname) {
            this.followNickname = followNickname;
        }

        public String getFollowAvatar() {
            return followAvatar;
        }

        public void setFollowAvatar(String followAvatar) {
            this.followAvatar = followAvatar;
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
         * With the name isIsReverseFollow, bean introspection reports a boolean property called
         * isReverseFollow rather than reverseFollow.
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
