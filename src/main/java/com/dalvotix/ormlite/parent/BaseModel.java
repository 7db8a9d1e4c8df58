package com.dalvotix.ormlite.parent;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Parent of every stored model. Serializable, because models travel in Bundles. Every table gets
 * a create_time column, which the DAOs order by; it is set when the object is made.
 */
public abstract class BaseModel<ID> implements Serializable {

    @DatabaseField(columnName = "create_time")
    private Long createTime = System.currentTimeMillis();

    public abstract ID getId();

    public abstract void setId(ID id);

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
