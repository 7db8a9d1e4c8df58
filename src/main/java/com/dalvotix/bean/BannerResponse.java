package com.dalvotix.bean;

/**
 * Extends BaseResponse with a BannerData payload in data, null until set.
 */
public class BannerResponse extends BaseResponse {

    private BannerData data;

    public void setData(BannerData data) {
        this.data = data;
    }

    public BannerData getData() {
        return data;
    }
}
