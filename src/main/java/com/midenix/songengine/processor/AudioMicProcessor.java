/*
 * Wraps a native processor through a long handle: init creates it, updateParams sends keyed float
 * vectors, process turns input bytes into floats, and destroy releases it.
 */
package com.midenix.songengine.processor;

import java.util.HashMap;

public class AudioMicProcessor extends AudioProcessor {
    private native long initMicProcessor();

    private native int putBytes(long handle, byte[] input, int inputLength, float[] output, int outputLength);

    private native void release(long handle);

    private native void changeParams(long handle, int index, float[] vec, int size);

    public boolean init() {
        handle = initMicProcessor();
        return handle != 0;
    }

    public void updateParams(HashMap<Integer, Object> params) {
        for(Integer key : params.keySet()) {
            int size;
            // Key 0 carries one float and keys 1–7 carry five, matching the mic defaults in
            // AudioProcessorParams; any other key returns and leaves the remaining keys unsent.
            switch (key) {
                case 0:
                    size = 1;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    size = 5;
                    break;
                default:
                    return;
            }
            float[] vec = (float[]) params.get(key);
            changeParams(handle, key, vec, size);
        }
    }

    public void destroy() {
        release(handle);
    }

    public int process(byte[] input, int inputLength, float[] output, int outputLength){
        return putBytes(handle, input, inputLength, output, outputLength);
    }
}
