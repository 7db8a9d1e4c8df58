/*
 * Serializable pair of a size and a record type; size is a boxed Long, so it can be null and
 * callers unboxing it must check first.
 */
package com.dalvotix.bean;

import java.io.Serializable;

public class SongCheckBean implements Serializable {
    private Long size;

    private String recordType;

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }
}
