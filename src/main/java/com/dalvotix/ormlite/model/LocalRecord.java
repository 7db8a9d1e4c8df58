/*
 * Maps one row of local_record, which belongs to one user, may point at an Accompaniment, and is
 * keyed by an integer the database generates. Its flags and record type have both Java and column
 * defaults, so a new object and a row lacking those values agree.
 */
package com.dalvotix.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalvotix.ormlite.parent.BaseModel;

@DatabaseTable(tableName = "local_record")
public class LocalRecord extends BaseModel<Integer> {

    /**
     * generatedId means the database assigns id on create, and ORMLite writes the new key back
     * into the object, so it stays null until then.
     */
    @DatabaseField(columnName = "id", canBeNull = false, unique = true, generatedId = true)
    private Integer id;

    /**
     * Required and indexed, so every record must carry a user id, and lookups by user_id can use
     * the index.
     */
    @DatabaseField(columnName = "user_id", canBeNull = false, index = true)
    private String userId;

    @DatabaseField(columnName = "work_id")
    private String workId;

    @DatabaseField(columnName = "song_id")
    private String songId;

    /**
     * Stores the accompaniment's id; foreignAutoRefresh makes ORMLite load the full Accompaniment
     * whenever this row is read. Unlike in UserAccompaniment, this column may be null.
     */
    @DatabaseField(columnName = "accompaniment_id", foreign = true, foreignAutoRefresh = true)
    private Accompaniment accompaniment;

    @DatabaseField(columnName = "duration", defaultValue = "0")
    private Long duration = 0L;

    @DatabaseField(columnName = "record_name")
    private String recordName;

    @DatabaseField(columnName = "file_path")
    private String filePath;

    /**
     * uploaded, operaArias and recordType default to false, false and "0", both in Java and in the
     * column.
     */
    @DatabaseField(columnName = "uploaded", defaultValue = "false")
    private Boolean uploaded = false;

    @DatabaseField(columnName = "opera_arias", defaultValue = "false")
    private Boolean operaArias = false;

    @DatabaseField(columnName = "record_type", defaultValue = "0")
    private String recordType = "0";

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public Accompaniment getAccompaniment() {
        return accompaniment;
    }

    public void setAccompaniment(Accompaniment accompaniment) {
        this.accompaniment = accompaniment;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Boolean getUploaded() {
        return uploaded;
    }

    public void setUploaded(Boolean uploaded) {
        this.uploaded = uploaded;
    }

    public Boolean getOperaArias() {
        return operaArias;
    }

    public void setOperaArias(Boolean operaArias) {
        this.operaArias = operaArias;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }
}
