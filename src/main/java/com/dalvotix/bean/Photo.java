/*
 * A mutable, Serializable photo record with an id, a URL and an avatar flag. Its fields are String
 * and boolean, so all of them serialize.
 */
package com.dalvotix.bean;

import java.io.Serializable;

public class Photo implements Serializable {
    private String imageId;
    private String url;
    /**
     * Primitive boolean, so it reads false until it is set.
     */
    private boolean isAvatar;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Named getIsAvatar instead of the usual is-prefixed form; code that looks up the accessor by
     * name must use this exact name.
     */
    public boolean getIsAvatar() {
        return isAvatar;
    }

    public void setIsAvatar(boolean isAvatar) {
        this.isAvatar = isAvatar;
    }
}
