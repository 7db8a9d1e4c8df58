/*
 * A mutable summary of one work: ids, a name, a cover, a listen count, a chorus type code and a
 * private flag. Every field except userId has a setter, so userId keeps the value it was given
 * from outside.
 */
package com.dalvotix.bean;

public class MyWork {
    private String workId;
    /**
     * Has no setter, unlike the other fields.
     */
    private String userId;
    private String musicName;
    private String cover;
    /**
     * A plain int, so it reads 0 when it is not filled, and setListenNum accepts negative values.
     */
    private int listenNum;
    /**
     * An int code whose values this class does not interpret.
     */
    private int chorusType;
    private boolean isPrivate;

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getUserId() {
        return userId;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getListenNum() {
        return listenNum;
    }

    public void setListenNum(int listenNum) {
        this.listenNum = listenNum;
    }

    public int getChorusType() {
        return chorusType;
    }

    public void setChorusType(int chorusType) {
        this.chorusType = chorusType;
    }

    /**
     * The doubled "Is" comes from the field name isPrivate.
     */
    public boolean isIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }
}
