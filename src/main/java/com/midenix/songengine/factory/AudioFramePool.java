/*
 * Process-wide pool of ByteFrame objects; when FramePool has no reusable frame, create allocates
 * one whose byte array has the requested length.
 */
package com.midenix.songengine.factory;

import com.midenix.songengine.session.bean.AbstractFrame;
import com.midenix.songengine.session.bean.ByteFrame;

public class AudioFramePool extends FramePool {
    private static AudioFramePool logicInstance;

    private AudioFramePool() {
    }

    public synchronized static AudioFramePool getInstance() {
        if (logicInstance == null) {
            logicInstance = new AudioFramePool();
        }
        return logicInstance;
    }

    @Override
    protected AbstractFrame create(int length) {
        return allocateFrame(length);
    }

    /**
     * allocate logic frame
     *
     * @param length frame length
     * @return frame object
     */
    protected ByteFrame allocateFrame(int length) {
        ByteFrame data = new ByteFrame();
        data.pcmData = new byte[length];
        // index and size both start at the full length; FramePool resets index on reuse and files
        // recycled frames under size.
        data.index = length;
        data.size = length;
        return data;
    }
}
