/*
 * Extends BaseResponse with an Image payload in data, null until set.
 */
package com.dalvotix.bean;

public class ImageUploadResponse extends BaseResponse {
    private Image data;

    public void setData(Image data) {
        this.data = data;
    }

    public Image getData() {
        return data;
    }
}
