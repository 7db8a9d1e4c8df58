package com.midenix.songengine.lrc.gl;

/**
 * Small array helpers for the vertex code.
 */
public enum ArrayUtils {

    INS;

    /**
     * Copies src into dst and returns dst; a missing or shorter dst is replaced by a new array of
     * src's length.
     */
    public float[] copy(float[] src, float[] dst) {
        if (dst == null || dst.length < src.length) {
            dst = new float[src.length];
        }
        System.arraycopy(src, 0, dst, 0, src.length);
        return dst;
    }

    public <T> boolean contains(T[] values, T value) {
        for (T v : values) {
            if (v == null ? value == null : v.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
