/*
 * Each DataBean item pairs a work id with a favourite flag, its comments and the users who sent
 * gifts. A comment holds nested author and replied-user objects instead of flat id and nickname
 * fields. Comments, authors and replied users have setters, while DataBean is read-only.
 */
package com.dalvotix.bean;

import com.dalvotix.ormlite.model.User;
import java.util.ArrayList;

/**
 * Latest comments and gift senders of each work asked for, in the order of the work ids.
 */
public class CommentGift {
    /**
     * Null until it is filled from outside, since the class never assigns it.
     */
    private ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    /**
     * Read-only per-work record; its lists are returned as stored, so callers share the same list
     * object.
     */
    public static class DataBean {
        private String workId;
        /**
         * A boolean field, so it reads false unless it is set from outside.
         */
        private boolean isFavourite;
        private ArrayList<CommentsBean> comments;
        /**
         * The users are of the ormlite User model, the same type that the database layer uses.
         */
        private ArrayList<User> gifts;

        public String getWorkId() {
            return workId;
        }

        /**
         * The doubled "Is" comes from adding the usual boolean "is" accessor prefix to a field
         * already named isFavourite.
         */
        public boolean isIsFavourite() {
            return isFavourite;
        }

        public ArrayList<CommentsBean> getComments() {
            return comments;
        }

        public ArrayList<User> getGifts() {
            return gifts;
        }

        /**
         * A comment in nested form; repliedCommentId and repliedUser are separate fields, so one
         * can be set without the other.
         */
        public static class CommentsBean {
            private String commentId;
            private String content;
            private String repliedCommentId;
            private AuthorBean author;
            /**
             * Typed as a subclass of AuthorBean, so it can be passed to any code that accepts an
             * AuthorBean.
             */
            private RepliedUserBean repliedUser;

            public String getCommentId() {
                return commentId;
            }

            public void setCommentId(String commentId) {
                this.commentId = commentId;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getRepliedCommentId() {
                return repliedCommentId;
            }

            public void setRepliedCommentId(String repliedCommentId) {
                this.repliedCommentId = repliedCommentId;
            }

            public AuthorBean getAuthor() {
                return author;
            }

            public void setAuthor(AuthorBean author) {
                this.author = author;
            }

            public RepliedUserBean getRepliedUser() {
                return repliedUser;
            }

            public void setRepliedUser(RepliedUserBean repliedUser) {
                this.repliedUser = repliedUser;
            }

            /**
             * Both fields have setters, and RepliedUserBean inherits them unchanged.
             */
            public static class AuthorBean {
                private String userId;
                private String nickname;

                public String getUserId() {
                    return userId;
                }

                public void setUserId(String userId) {
                    this.userId = userId;
                }

                public String getNickname() {
                    return nickname;
                }

                public void setNickname(String nickname) {
                    this.nickname = nickname;
                }
            }

            /**
             * The same two fields as the author.
             */
            public static class RepliedUserBean extends AuthorBean {
            }
        }
    }
}
