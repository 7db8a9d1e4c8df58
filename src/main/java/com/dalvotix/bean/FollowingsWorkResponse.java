package com.dalvotix.bean;

/**
 * Extends BaseResponse with a FollowingsWorkData payload whose followings list carries the works.
 */
public class FollowingsWorkResponse extends BaseResponse {
    private FollowingsWorkData data;

    public FollowingsWorkData getData() {
        return data;
    }

    public void setData(FollowingsWorkData data) {
        this.data = data;
    }
}
