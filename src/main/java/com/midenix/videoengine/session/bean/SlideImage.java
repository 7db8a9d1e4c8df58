/*
 * Tracks one slide's file path, decoded bitmap, status and draw state. Status goes to prepare
 * while loading, ready once loaded, in and hold while shown, and release after stop. reset returns
 * it to idle, and recycle frees the bitmap and reports its bytes to ImageMemoryUtils.
 */
package com.midenix.videoengine.session.bean;

import android.graphics.Bitmap;

import com.midenix.videoengine.utils.ImageMemoryUtils;

import java.nio.FloatBuffer;

public class SlideImage {

    public enum Status {
        idle, prepare, ready, in, hold, release
    }

    public String path;

    public Status status = Status.idle;

    /**
     * Cleared by reset so the next draw forces a bitmap upload.
     */
    public boolean drawn = false;

    public SlideEffect effect;

    public Bitmap bitmap;

    public float progress;

    public FloatBuffer vertexBuffer;

    public void reset() {
        status = Status.idle;
        drawn = false;
    }

    public void recycle(boolean release) {
        if(bitmap != null) {
            // read the size before recycling, a recycled bitmap reports 0 bytes
            int byteCount = bitmap.getByteCount();
            bitmap.recycle();
            ImageMemoryUtils.INS.free(byteCount);
            bitmap = null;
        }
        if (release) {
            status = Status.release;
        } else {
            status = Status.idle;
        }
    }
}
