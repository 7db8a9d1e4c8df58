package com.midenix.videoengine.utils;

/**
 * Counts the bytes held by the decoded slide bitmaps. Loader threads add to it and the GL thread
 * takes from it, so every call is synchronized.
 */
public enum ImageMemoryUtils {
    INS;

    private long usedBytes;

    public synchronized long usedBytes() {
        return usedBytes;
    }

    public synchronized void allocate(int byteCount) {
        usedBytes += byteCount;
    }

    public synchronized void free(int byteCount) {
        usedBytes -= byteCount;
    }
}
