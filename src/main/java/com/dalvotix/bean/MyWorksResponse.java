package com.dalvotix.bean;

/**
 * Extends BaseResponse with a MyWorksData payload exposed through getData and setData.
 */
public class MyWorksResponse extends BaseResponse {
    private MyWorksData data;

    public MyWorksData getData() {
        return data;
    }

    public void setData(MyWorksData data) {
        this.data = data;
    }
}
