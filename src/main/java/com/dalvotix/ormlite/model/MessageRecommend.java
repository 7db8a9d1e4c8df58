/*
 * Maps a row of message_recommend that ties a recommendation id to a user id with a read flag. It
 * also holds the type, payload and creation time read from server data for display. Only id,
 * recId, userId, hasRead and the inherited create_time reach the table; the rest lives only in
 * memory.
 */
package com.dalvotix.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalvotix.ormlite.parent.BaseModel;

/**
 * An editor's recommendation (song sheet, work sheet, new song or new work). The table keeps
 * which user has read which recommendation; type, payload and time come from the server.
 */
@DatabaseTable(tableName = "message_recommend")
public class MessageRecommend extends BaseModel<Integer> {

    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "rec_Id")
    private String recId;

    @DatabaseField(columnName = "user_id")
    private String userId;

    /**
     * False in the field and in the column default, so a freshly built row is unread until
     * setHasRead changes it.
     */
    @DatabaseField(columnName = "has_read", defaultValue = "false")
    private Boolean hasRead = false;

    private String type;

    private Payload payload;

    private long createdTimestamp;

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public String getRecId() {
        return recId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setHasRead(Boolean hasRead) {
        this.hasRead = hasRead;
    }

    public String getType() {
        return type;
    }

    public Payload getPayload() {
        return payload;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    /**
     * Must be Serializable because the enclosing model is Serializable through BaseModel, and Java
     * serialization fails on a non-transient field whose type is not. Each id field is a plain
     * string with no getter logic, so any of them may be null.
     */
    public static class Payload implements java.io.Serializable {
        private String title;
        private String text;
        private String cover;
        private String musicSheetId;
        private String workSheetId;
        private String musicId;
        private String workId;

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getCover() {
            return cover;
        }

        public String getMusicSheetId() {
            return musicSheetId;
        }

        public String getWorkSheetId() {
            return workSheetId;
        }

        public String getMusicId() {
            return musicId;
        }

        public String getWorkId() {
            return workId;
        }
    }
}
