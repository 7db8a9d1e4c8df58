/*
 * Extends BaseResponse with a CommentsData payload exposed through getData and setData.
 */
package com.dalvotix.bean;

public class CommentsResponse extends BaseResponse {
    private CommentsData data;

    public CommentsData getData() {
        return data;
    }

    public void setData(CommentsData data) {
        this.data = data;
    }
}
