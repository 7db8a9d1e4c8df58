/*
 * Common fields of a queued audio frame; a new frame's type is frame unless it is set to another
 * value.
 */
package com.midenix.songengine.session.bean;

public abstract class AbstractFrame {
    public enum Type {
        frame, format_change, seek, compensate, stop, complete
    }

    public int size;
    public int index;
    public Type type = Type.frame;
    public long timestamp;
}
