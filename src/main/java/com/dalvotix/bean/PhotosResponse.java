package com.dalvotix.bean;

/**
 * Extends BaseResponse with a PhotosData payload carrying the gallery and the hasMore flag.
 */
public class PhotosResponse extends BaseResponse {
    private PhotosData data;

    public void setData(PhotosData data) {
        this.data = data;
    }

    public PhotosData getData() {
        return data;
    }
}
