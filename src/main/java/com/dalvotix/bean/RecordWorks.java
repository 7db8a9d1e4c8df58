/*
 * Serializable record of one recording: a file path, an uploaded flag, a song id and name, a work
 * id and a time string. No serialVersionUID is declared, so the JVM derives one from the class
 * shape, and adding a field makes earlier serialized instances unreadable.
 */
package com.dalvotix.bean;

import java.io.Serializable;

public class RecordWorks implements Serializable {
    private String filePath;
    /**
     * uploaded is a primitive boolean, so a new instance reads false until setUploaded(true) is
     * called.
     */
    private boolean uploaded;
    private String songId;
    private String workId;
    private String songName;
    /**
     * Kept as free text. No format is checked or parsed anywhere in this class.
     */
    private String recordTime;//录制的时间

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }
}
