/*
 * Extends BaseResponse with one SingerData payload, null until setData stores it.
 */
package com.dalvotix.bean;

public class SingerResponse extends BaseResponse {

    private SingerData data;

    public SingerResponse() {
    }

    public void setData(SingerData data) {
        this.data = data;
    }

    public SingerData getData() {
        return this.data;
    }
}
