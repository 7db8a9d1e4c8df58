package com.dalvotix.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.dalvotix.ormlite.parent.BaseModel;

/**
 * A key and a text value in a row with a generated id; DataCache and DataStore each keep them in
 * their own table.
 */
public abstract class AbstractData extends BaseModel<Integer> {

    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "key")
    private String key;

    @DatabaseField(columnName = "value")
    private String value;

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
