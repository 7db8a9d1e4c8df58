/*
 * Wraps a list of feed items, each with an id, a type, a time, two flags, an operator and a
 * detail. Only the two flags have setters, so they are the only fields code can change on a loaded
 * item; everything else is read-only.
 */
package com.dalvotix.bean;

import java.util.ArrayList;

public class FeedsData {
    private ArrayList<FeedsBean> feeds;

    public ArrayList<FeedsBean> getFeeds() {
        return feeds;
    }

    /**
     * The operator and detail are nested objects, so reaching the music name takes three steps:
     * detail, then music, then musicName, and each step can be null.
     */
    public static class FeedsBean {
        private String feedId;
        private String type;
        private long pubTimestamp;
        /**
         * Primitive boolean, so it reads false until it is set.
         */
        private boolean isRead;
        /**
         * Settable independently of isRead; the two flags do not affect each other.
         */
        private boolean following;
        private OperatorBean operator;
        private DetailBean detail;

        public String getFeedId() {
            return feedId;
        }

        public String getType() {
            return type;
        }

        public long getPubTimestamp() {
            return pubTimestamp;
        }

        /**
         * Named with a doubled "Is" because the field itself starts with "is".
         */
        public boolean isIsRead() {
            return isRead;
        }

        /**
         * Changes only this in-memory item; nothing here passes the change on.
         */
        public void setIsRead(boolean isRead) {
            this.isRead = isRead;
        }

        public boolean isFollowing() {
            return following;
        }

        public void setFollowing(boolean following) {
            this.following = following;
        }

        public OperatorBean getOperator() {
            return operator;
        }

        public DetailBean getDetail() {
            return detail;
        }

        /**
         * Uses name where other classes in this package use nickname.
         */
        public static class OperatorBean {
            private String userId;
            private String name;
            private String avatar;

            public String getUserId() {
                return userId;
            }

            public String getName() {
                return name;
            }

            public String getAvatar() {
                return avatar;
            }
        }

        /**
         * Holds a work id, a channel string and nested music; only musicName is exposed from the
         * music object.
         */
        public static class DetailBean {
            private String workId;
            private String channel;
            private MusicBean music;

            public String getWorkId() {
                return workId;
            }

            public String getChannel() {
                return channel;
            }

            public MusicBean getMusic() {
                return music;
            }

            /**
             * Has a single field, so getMusic() returning null and getMusicName() returning null
             * are different cases.
             */
            public static class MusicBean {
                private String musicName;

                public String getMusicName() {
                    return musicName;
                }
            }
        }
    }
}
