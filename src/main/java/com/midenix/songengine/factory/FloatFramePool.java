/*
 * Process-wide pool of FloatFrame objects. create allocates a float array of the requested length,
 * and obtainCopy clones an existing frame into a pooled one.
 */
package com.midenix.songengine.factory;

import com.midenix.songengine.session.bean.AbstractFrame;
import com.midenix.songengine.session.bean.FloatFrame;

public class FloatFramePool extends FramePool {
    private static FloatFramePool logicInstance;

    private FloatFramePool() {
    }

    public synchronized static FloatFramePool getInstance() {
        if (logicInstance == null) {
            logicInstance = new FloatFramePool();
        }
        return logicInstance;
    }

    @Override
    protected AbstractFrame create(int length) {
        return allocateFrame(length);
    }

    protected FloatFrame allocateFrame(int length) {
        FloatFrame data = new FloatFrame();
        data.floatData = new float[length];
        data.index = length;
        data.size = length;
        return data;
    }

    /**
     * Copies the type, the timestamp and the first source.index floats. When source has no float
     * data, the returned frame keeps whatever its pooled array held.
     */
    public FloatFrame obtainCopy(FloatFrame source, int userType) {
        FloatFrame frame = (FloatFrame) obtain(source.index, userType);
        frame.type = source.type;
        frame.timestamp = source.timestamp;
        if (source.floatData != null) {
            System.arraycopy(source.floatData, 0, frame.floatData, 0, source.index);
        }
        return frame;
    }
}
