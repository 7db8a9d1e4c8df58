/*
 * Carries one feed entry: its id, type text, description, publish time and author, plus a detail
 * object holding a work, a user, or both. Nothing in the class ties which detail field is set to
 * the type value.
 */
package com.dalvotix.bean;

/**
 * One entry of a user's activity feed: a published or shared work, or a follow.
 */
public class Activity {
    private String newsId;
    private String type;
    private String desc;
    /**
     * The unit of this timestamp is not fixed by this class.
     */
    private long pubTimestamp;
    private FollowAbleUser author;
    private DetailBean detail;

    public String getNewsId() {
        return newsId;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public long getPubTimestamp() {
        return pubTimestamp;
    }

    public FollowAbleUser getAuthor() {
        return author;
    }

    public DetailBean getDetail() {
        return detail;
    }

    /**
     * Holds both possible payloads side by side; the class assigns neither, so either one can be
     * null.
     */
    public static class DetailBean {
        private FollowingsWork work;
        private FollowAbleUser friends;

        public FollowingsWork getWork() {
            return work;
        }

        public FollowAbleUser getFriends() {
            return friends;
        }
    }
}
