/*
 * Extends BaseResponse with an UploadTask payload in data, null until set.
 */
package com.dalvotix.bean;

public class CreateUploadBean extends BaseResponse{

    private UploadTask data;

    public UploadTask getData() {
        return data;
    }

    public void setData(UploadTask data) {
        this.data = data;
    }

}
