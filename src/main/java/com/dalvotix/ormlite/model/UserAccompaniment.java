/*
 * Maps one row of user_accompaniment, which links a user id to an Accompaniment and records an
 * update time and a sync flag. UserAccompanimentDao reads these rows newest first by update_time.
 * When a link is saved again, it refreshes update_time and from_sync.
 */
package com.dalvotix.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalvotix.ormlite.parent.BaseModel;

@DatabaseTable(tableName = "user_accompaniment")
public class UserAccompaniment extends BaseModel<Integer> {

    /**
     * The database generates this key, so a user and accompaniment pair is found by its two
     * columns, not by id.
     */
    @DatabaseField(columnName = "id", canBeNull = false, unique = true, generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "user_id", canBeNull = false, index = true)
    private String userId;

    /**
     * Required foreign key holding the accompaniment's id; foreignAutoRefresh loads the full
     * Accompaniment whenever this row is read.
     */
    @DatabaseField(columnName = "accompaniment_id", canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private Accompaniment accompaniment;

    /**
     * Set when the object is constructed, so a new link carries its creation time; the column has
     * no defaultValue, so this initializer is the only default.
     */
    @DatabaseField(columnName = "update_time")
    private Long updateTime = System.currentTimeMillis();

    @DatabaseField(columnName = "from_sync", defaultValue = "false")
    private Boolean fromSync = false;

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

    public Accompaniment getAccompaniment() {
        return accompaniment;
    }

    public void setAccompaniment(Accompaniment accompaniment) {
        this.accompaniment = accompaniment;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Boolean getFromSync() {
        return fromSync;
    }

    public void setFromSync(Boolean fromSync) {
        this.fromSync = fromSync;
    }
}
