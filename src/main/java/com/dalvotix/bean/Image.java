/*
 * Holds an image id and its URL, read-only.
 */
package com.dalvotix.bean;

public class Image {
    private String imageId;
    private String url;

    public String getImageId() {
        return imageId;
    }

    public String getUrl() {
        return url;
    }
}
