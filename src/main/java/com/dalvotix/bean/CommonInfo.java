/*
 * Groups per-category feed counters with a list of bound topic strings. The counters live in the
 * nested FeedCountsBean, which callers reach through getFeedCounts.
 */
package com.dalvotix.bean;

import java.util.List;

public class CommonInfo {

    private FeedCountsBean feedCounts;
    /**
     * bindTopics stays null until set, so code that iterates it must check for null first.
     */
    private List<String> bindTopics;

    public FeedCountsBean getFeedCounts() {
        return feedCounts;
    }

    public void setFeedCounts(FeedCountsBean feedCounts) {
        this.feedCounts = feedCounts;
    }

    public List<String> getBindTopics() {
        return bindTopics;
    }

    public void setBindTopics(List<String> bindTopics) {
        this.bindTopics = bindTopics;
    }

    /**
     * Static nested, so it can be built and filled without a CommonInfo instance. All six counters
     * are primitive ints that read 0 when never set. A missing value therefore cannot be told
     * apart from a real zero, and nothing here adds them into a total.
     */
    public static class FeedCountsBean {

        private int workComment;
        private int workFavourite;
        private int workTransmit;
        private int follower;
        private int workChorusJoin;
        private int gift;

        public int getWorkComment() {
            return workComment;
        }

        public void setWorkComment(int workComment) {
            this.workComment = workComment;
        }

        public int getWorkFavourite() {
            return workFavourite;
        }

        public void setWorkFavourite(int workFavourite) {
            this.workFavourite = workFavourite;
        }

        public int getWorkTransmit() {
            return workTransmit;
        }

        public void setWorkTransmit(int workTransmit) {
            this.workTransmit = workTransmit;
        }

        public int getFollower() {
            return follower;
        }

        public void setFollower(int follower) {
            this.follower = follower;
        }

        public int getWorkChorusJoin() {
            return workChorusJoin;
        }

        public void setWorkChorusJoin(int workChorusJoin) {
            this.workChorusJoin = workChorusJoin;
        }

        public int getGift() {
            return gift;
        }

        public void setGift(int gift) {
            this.gift = gift;
        }
    }
}
