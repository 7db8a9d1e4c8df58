package com.midenix.songengine.processor;

import java.util.HashMap;

public class AudioVolMixProcessor extends AudioProcessor {
    private native long initAudioVolMixProcessor();

    private native int putBytes(long handle, float[] input1, int inputLength1, float[] output, int encodeSampleRate, float[] input2, int inputLength2);

    private native void release(long handle);

    private native void changeParams(long handle, int index, float[] vec, int size);

    public boolean init() {
        handle = initAudioVolMixProcessor();
        return handle != 0;
    }

    /**
     * Every key is sent with size 1 and no key check; each value must be a float[].
     */
    public void updateParams(HashMap<Integer, Object> params) {
        for(Integer key : params.keySet()) {
            float[] vec = (float[]) params.get(key);
            changeParams(handle, key, vec, 1);
        }
    }

    public void destroy() {
        release(handle);
    }

    /**
     * Takes two float inputs, each with its own length, and one output.
     */
    public int process(float[] input1, int inputLength1, float[] output, int encodeSampleRate, float[] input2, int inputLength2){
        return putBytes(handle, input1, inputLength1, output, encodeSampleRate, input2, inputLength2);
    }
}
