/*
 * Wraps a native processor reached through a long handle: init creates it and reports success as a
 * nonzero handle, updateParams pushes float vectors by key, process feeds input bytes and a float
 * buffer, readBytes pulls bytes back, and destroy releases it. init must succeed before the other
 * calls, since each one passes the handle through.
 */
package com.midenix.songengine.processor;

import com.midenix.songengine.utils.LogUtils;

import java.util.HashMap;

public class AudioBgProcessor extends AudioProcessor {
    private native long initBgProcessor();

    private native int putBytes(long handle, byte[] buffer, int length, float[] floatBuffer, int outputLength);

    private native int getBytes(long handle, byte[] buffer, int length);

    private native void release(long handle);

    private native void changeParams(long handle, int index, float[] vec, int size);

    public boolean init() {
        handle = initBgProcessor();
        return handle != 0;
    }

    public void updateParams(HashMap<Integer, Object> params) {
        for(Integer key : params.keySet()){
            int size = 0;
            switch (key){
                case 0:
                case 6:
                    if(key == 6){
                        LogUtils.debug("BgProcess", "change pitch");
                    }
                    size = 1;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                case 8:
                    size = 5;
                    break;
                // A key outside 0–8 returns from the whole method, so keys later in HashMap
                // iteration order are not sent either.
                default: return;
            }
            // The cast expects a float[] whose length matches size, as the bg defaults in
            // AudioProcessorParams do.
            float[] vec = (float[]) params.get(key);
            changeParams(handle, key, vec, size);
        }
    }

    public void destroy() {
        release(handle);
    }

    public int process(byte[] input, int inputLength, float[] floatBuffer, int outputLength) {
        return putBytes(handle, input, inputLength, floatBuffer, outputLength);
    }

    public int readBytes(byte[] output, int outputLength){
        return getBytes(handle, output, outputLength);
    }
}
