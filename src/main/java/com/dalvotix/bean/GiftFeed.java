/*
 * One gift-feed entry with ids, names, an avatar and a read flag. The read flag is the only field
 * with a setter; every other field is read-only.
 */
package com.dalvotix.bean;

public class GiftFeed {
    private String feedId;
    private String workId;
    private String authorId;
    private String nickname;
    private String musicName;
    private String avatar;
    private boolean isRead;

    public String getFeedId() {
        return feedId;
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

    public String getMusicName() {
        return musicName;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * The doubled "Is" comes from the field name isRead.
     */
    public boolean isIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }
}
