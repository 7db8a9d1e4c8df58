/*
 * Wraps a native processor that takes music and voice float arrays and writes bytes, through a
 * long handle that init creates and destroy releases, with updateParams forwarding keyed float
 * vectors to the same handle.
 */
package com.midenix.songengine.processor;

import java.util.HashMap;

public class AudioOutProcessor extends AudioProcessor {
    private native long initOutProcessor();

    private native int putBytes(long handle, float[] music, int musicLength, float[] voice, int voiceLength, byte[] output, int outputLength);

    private native void release(long handle);

    private native void changeParams(long handle, int index, float[] vec, int size);

    public boolean init() {
        handle = initOutProcessor();
        return handle != 0;
    }

    public void updateParams(HashMap<Integer, Object> params) {
        for(Integer key : params.keySet()) {
            int size;
            // Keys 0 and 8 send one float, keys 1–7 send five, matching the out defaults; an
            // unknown key returns at once, so later keys in iteration order are skipped.
            switch (key) {
                case 0:
                case 8:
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
            // Throws ClassCastException if a caller stored a value that is not a float[].
            float[] vec = (float[]) params.get(key);
            changeParams(handle, key, vec, size);
        }
    }

    public void destroy() {
        release(handle);
    }

    /**
     * Takes the music and voice floats and writes the mixed bytes to output.
     */
    public int process(float[] music, int musicLength, float[] voice, int voiceLength, byte[] output, int outputLength){
        return putBytes(handle, music, musicLength, voice, voiceLength, output, outputLength);
    }
}
