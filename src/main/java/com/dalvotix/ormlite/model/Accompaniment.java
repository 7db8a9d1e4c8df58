/*
 * Maps one row of the accompaniment table, keyed by a string id that the caller supplies rather
 * than one the database generates. Other tables point at it through an accompaniment_id column
 * that holds this id. The initiator's avatar and nickname are not stored here; the first getter
 * call looks them up through UserDao by initiatorId and keeps the result on the object.
 */
package com.dalvotix.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalvotix.ormlite.dao.UserDao;
import com.dalvotix.ormlite.parent.BaseModel;

@DatabaseTable(tableName = "accompaniment")
public class Accompaniment extends BaseModel<String> {

    /**
     * id = true makes this the primary key, so two objects with the same id address the same row.
     */
    @DatabaseField(columnName = "id", canBeNull = false, id = true, unique = true)
    private String id;

    @DatabaseField(columnName = "song_id")
    private String songId;

    @DatabaseField(columnName = "song_name")
    private String songName;

    @DatabaseField(columnName = "cover_path")
    private String coverPath;

    @DatabaseField(columnName = "origin_path")
    private String originPath;

    @DatabaseField(columnName = "lyric_path")
    private String lyricPath;

    @DatabaseField(columnName = "artists")
    private String artists;

    /**
     * The default is set both as a Java initializer and as the column default, so a new object and
     * a row without the value both read 0.
     */
    @DatabaseField(columnName = "file_size", defaultValue = "0")
    private Long fileSize = 0L;

    @DatabaseField(columnName = "file_path")
    private String filePath;

    @DatabaseField(columnName = "file_etag")
    private String fileEtag;

    /**
     * Status and type are kept as strings, so comparisons must use the string form, for example
     * "0" rather than 0.
     */
    @DatabaseField(columnName = "accompaniment_status", defaultValue = "0")
    private String accompanimentStatus = "0";

    @DatabaseField(columnName = "accompaniment_type", defaultValue = "0")
    private String accompanimentType = "0";

    @DatabaseField(columnName = "work_id")
    private String workId;

    @DatabaseField(columnName = "initiator_id")
    private String initiatorId;

    /**
     * Has no DatabaseField, so it is never persisted; it is only a per-object cache filled from
     * UserDao by the two getters below.
     */
    private User initiator;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getOriginPath() {
        return originPath;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    public String getArtists() {
        return artists;
    }

    public void setArtists(String artists) {
        this.artists = artists;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileEtag() {
        return fileEtag;
    }

    public void setFileEtag(String fileEtag) {
        this.fileEtag = fileEtag;
    }

    public String getAccompanimentStatus() {
        return accompanimentStatus;
    }

    public void setAccompanimentStatus(String accompanimentStatus) {
        this.accompanimentStatus = accompanimentStatus;
    }

    public String getAccompanimentType() {
        return accompanimentType;
    }

    public void setAccompanimentType(String accompanimentType) {
        this.accompanimentType = accompanimentType;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getInitiatorId() {
        return initiatorId;
    }

    public void setInitiatorId(String initiatorId) {
        this.initiatorId = initiatorId;
    }

    public String getInitiatorAvatar() {

        // The lookup runs only while initiator is null: after a hit, later calls reuse the cached
        // User, while after a miss the query repeats on every call.
        if (this.initiator == null) {
            this.initiator = UserDao.getInstance().queryForId(this.initiatorId);
        }

        if (this.initiator != null) {
            return this.initiator.getAvatar();
        } else {
            // When no initiator row is found this returns an empty string, never null.
            return "";
        }

    }

    public String getInitiatorName() {

        // Shares the initiator cache with getInitiatorAvatar, so whichever getter runs first loads
        // the User for both.
        if (this.initiator == null) {
            this.initiator = UserDao.getInstance().queryForId(this.initiatorId);
        }

        if (this.initiator != null) {
            return this.initiator.getNickName();
        } else {
            return "";
        }

    }

}
