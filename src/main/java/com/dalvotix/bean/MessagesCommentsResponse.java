/*
 * An empty outer class that scopes DataBean, which holds a list of comment messages. Each message
 * carries ids, author details, content, the music name, type fields, the replied comment's text, a
 * time, a read flag and an optional gift. The read flag is the only field with a setter.
 */
package com.dalvotix.bean;

import java.util.ArrayList;

public class MessagesCommentsResponse {


    /**
     * Read-only: the comments list is returned as stored.
     */
    public static class DataBean {
        private ArrayList<CommentsBean> comments;

        public ArrayList<CommentsBean> getComments() {
            return comments;
        }

        /**
         * The ids for the feed, the comment, the work and the author are separate strings, so one
         * message can link to all four.
         */
        public static class CommentsBean {
            private String feedId;
            private String commentId;
            private String workId;
            private String authorId;
            private String nickname;
            private String avatar;
            private String content;
            private String musicName;
            /**
             * A string, while commentType is an int; the two are separate fields and are not
             * checked against each other.
             */
            private String feedType;
            private int commentType;
            /**
             * Holds the text of the replied comment itself, not its id.
             */
            private String repliedCommentContent;
            private long pubTimestamp;
            /**
             * The only mutable field, so marking a message read changes just this object.
             */
            private boolean hasRead;
            /**
             * A nested gift; it can be null when the message carries no gift.
             */
            private GiftBean gift;

            public String getFeedId() {
                return feedId;
            }

            public String getCommentId() {
                return commentId;
            }

            public String getWorkId() {
                return workId;
            }

            public String getAuthorId() {
                return authorId;
            }

            public String getNickname() {
                return nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getContent() {
                return content;
            }

            public String getMusicName() {
                return musicName;
            }

            public String getFeedType() {
                return feedType;
            }

            public int getCommentType() {
                return commentType;
            }

            public String getRepliedCommentContent() {
                return repliedCommentContent;
            }

            public long getPubTimestamp() {
                return pubTimestamp;
            }

            public boolean isHasRead() {
                return hasRead;
            }

            public void setHasRead(boolean hasRead) {
                this.hasRead = hasRead;
            }

            public GiftBean getGift() {
                return gift;
            }

            /**
             * Holds a gift name and an int count, read-only.
             */
            public static class GiftBean {
                private String name;
                private int count;

                public String getName() {
                    return name;
                }

                public int getCount() {
                    return count;
                }
            }
        }
    }
}
