/*
 * Maps one row of the announcement table: a generated integer id, the announcement and user ids it
 * links, a read flag, and the create_time column inherited from BaseModel.
 */
package com.dalvotix.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalvotix.ormlite.parent.BaseModel;

/**
 * Read state of one announcement for one user.
 */
@DatabaseTable(tableName = "announcement")
public class Announcement extends BaseModel<Integer> {

    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "announcement_id")
    private String announcementId;

    @DatabaseField(columnName = "user_id")
    private String userId;

    /**
     * Starts false both in memory and as the column default, so a new row counts as unread until
     * the flag is set.
     */
    @DatabaseField(columnName = "has_read", defaultValue = "false")
    private Boolean hasRead = false;

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }
}
