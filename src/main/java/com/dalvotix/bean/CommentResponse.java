/*
 * An empty outer class that only scopes DataBean, which carries the id of one comment.
 */
package com.dalvotix.bean;

public class CommentResponse {


    public static class DataBean {
        private String commentId;

        public String getCommentId() {
            return commentId;
        }
    }
}
