/*
 * Extends BaseResponse with one SingerCategoryData payload, which is stored and returned as given
 * and stays null until setData runs.
 */
package com.dalvotix.bean;

public class SingerCategoryResponse extends BaseResponse {

    private SingerCategoryData data;

    public SingerCategoryResponse() {
    }

    public void setData(SingerCategoryData data) {
        this.data = data;
    }

    public SingerCategoryData getData() {
        return this.data;
    }
}
