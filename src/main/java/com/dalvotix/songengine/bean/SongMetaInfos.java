/*
 * Serializable holder for a song's names and singers and the id of the user who started it, each
 * read and written through a plain getter and setter; all fields start null.
 */
package com.dalvotix.songengine.bean;

import java.io.Serializable;

public class SongMetaInfos implements Serializable {
    /**
     * Stored as single strings; nothing here splits or joins several names.
     */
    private String songNames;
    private String songSingers;
    private String initiatorAvatar;
    private String cover;
    private String initiatorName;
    private String initiatorId;

    public String getSongNames() {
        return songNames;
    }

    public void setSongNames(String songNames) {
        this.songNames = songNames;
    }

    public String getSongSingers() {
        return songSingers;
    }

    public void setSongSingers(String songSingers) {
        this.songSingers = songSingers;
    }

    public String getInitiatorId() {
        return initiatorId;
    }

    public void setInitiatorId(String initiatorId) {
        this.initiatorId = initiatorId;
    }
}
