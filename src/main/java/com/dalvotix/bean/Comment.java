/*
 * A fully mutable comment record: each field has a setter that stores any value, null included,
 * with no checks. The author fields and the three replied fields are set separately, so the class
 * does not keep them consistent with each other.
 */
package com.dalvotix.bean;

/**
 * A comment on a work; pubTimestamp is in seconds.
 */
public class Comment {
    private String commentId;
    /**
     * An int code; this class gives no meaning to its values and accepts any int.
     */
    private int commentType;
    private String authorId;
    private String nickname;
    private String avatar;
    private String content;
    /**
     * Stored alongside pubTimestamp as a separate string; setting one never updates the other.
     */
    private String date;
    private long pubTimestamp;
    /**
     * The three replied fields describe the comment and user this one answers; they are
     * independent, so setting repliedCommentId leaves the user id and nickname as they were.
     */
    private String repliedCommentId;
    private String repliedUserId;
    private String repliedUserNickname;

    /**
     * Getters return the stored value directly, which is null for strings and 0 for numbers until
     * they are set.
     */
    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getPubTimestamp() {
        return pubTimestamp;
    }

    public void setPubTimestamp(long pubTimestamp) {
        this.pubTimestamp = pubTimestamp;
    }

    public String getRepliedCommentId() {
        return repliedCommentId;
    }

    public void setRepliedCommentId(String repliedCommentId) {
        this.repliedCommentId = repliedCommentId;
    }

    public String getRepliedUserId() {
        return repliedUserId;
    }

    public void setRepliedUserId(String repliedUserId) {
        this.repliedUserId = repliedUserId;
    }

    public String getRepliedUserNickname() {
        return repliedUserNickname;
    }

    public void setRepliedUserNickname(String repliedUserNickname) {
        this.repliedUserNickname = repliedUserNickname;
    }
}
