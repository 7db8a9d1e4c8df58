/*
 * Wraps a native processor through a long handle that init creates and destroy releases;
 * updateParams and process pass the handle along, and process maps a float input array to a float
 * output array.
 */
package com.midenix.songengine.processor;

import java.util.HashMap;

public class AudioEchoProcessor extends AudioProcessor {
    private native long initEchoProcessor();

    private native int putBytes(long handle, float[] input, int inputLength, float[] output, int outLength);

    private native void release(long handle);

    private native void changeParams(long handle, int index, float[] vec, int size);

    public boolean init() {
        handle = initEchoProcessor();
        return handle != 0;
    }

    public void updateParams(HashMap<Integer, Object> params) {
        for(Integer key : params.keySet()) {
            switch (key) {
                case 0:
                case 1:
                case 2:
                    float[] vec = (float[]) params.get(key);
                    changeParams(handle, key, vec, 1);
                    break;
                // Only keys 0–2 are sent, each as a one-float vector; any other key returns from
                // the method and skips the rest of the map.
                default:
                    return;
            }
        }
    }

    public void destroy() {
        release(handle);
    }

    public int process(float[] input, int inputLength, float[] output, int outputLength){
        return putBytes(handle, input, inputLength, output, outputLength);
    }
}
