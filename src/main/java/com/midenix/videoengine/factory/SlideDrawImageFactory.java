/*
 * Pools SlideDrawItem objects behind the single INS instance. createImage takes a queued item, or
 * makes a new one when the queue is empty, and resets its fields. SlideRenderer hands each item
 * back through release after drawing it, so later frames reuse the same objects.
 */
package com.midenix.videoengine.factory;

import com.midenix.videoengine.session.bean.SlideDrawItem;
import com.midenix.videoengine.session.bean.SlideImage;

import java.util.LinkedList;
import java.util.Queue;

public enum SlideDrawImageFactory {
    INS;

    private Queue<SlideDrawItem> images;

    SlideDrawImageFactory(){
        images = new LinkedList<>();
    }

    private synchronized SlideDrawItem acquire(){
        if(images.size() > 0){
            return images.poll();
        }
        return new SlideDrawItem();
    }

    public synchronized void release(SlideDrawItem image){
        images.add(image);
    }

    public SlideDrawItem createImage(SlideImage image, int textureIndex) {
        SlideDrawItem tuple = acquire();
        tuple.image = image;
        tuple.textureIndex = textureIndex;
        // Scale and filter are reset because a reused item still holds the values from the frame
        // that last used it.
        tuple.scale = 1;
        tuple.filter=null;
        return tuple;
    }
}
