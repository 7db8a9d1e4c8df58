/*
 * Extends BaseResponse with a SongsData payload, null until setData stores it.
 */
package com.dalvotix.bean;

public class SongsResponse extends BaseResponse {
    private SongsData data;

    public SongsResponse() {
    }

    public void setData(SongsData data) {
        this.data = data;
    }

    public SongsData getData() {
        return this.data;
    }
}
