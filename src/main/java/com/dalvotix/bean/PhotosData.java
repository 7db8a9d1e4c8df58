/*
 * Holds one batch of Photo items in gallery plus a hasMore flag.
 */
package com.dalvotix.bean;

import java.util.ArrayList;

public class PhotosData {
    private ArrayList<Photo> gallery;
    private boolean hasMore;
    public void setGallery(ArrayList<Photo> gallery) {
        this.gallery = gallery;
    }

    public ArrayList<Photo> getGallery() {
        return gallery;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * hasMore is a primitive boolean, so it reads false until setHasMore(true) is called.
     */
    public boolean getHasMore() {
        return hasMore;
    }

}
