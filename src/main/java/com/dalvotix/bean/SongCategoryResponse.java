/*
 * Extends BaseResponse with a SongCategoryData payload that is null until setData stores it.
 */
package com.dalvotix.bean;

public class SongCategoryResponse extends BaseResponse {
    private SongCategoryData data;

    public SongCategoryResponse() {
    }

    public void setData(SongCategoryData data) {
        this.data = data;
    }

    public SongCategoryData getData() {
        return this.data;
    }
}
