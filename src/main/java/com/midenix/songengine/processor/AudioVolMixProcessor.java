/*
 * Wraps a native mixer through a long handle; process takes three float arrays, and updateParams
 * forwards keyed one-float vectors to the same handle.
 */
package com.midenix.songengine.processor;

import java.util.HashMap;

public class AudioVolMixProcessor extends AudioProcessor {
    private native long initAudioVolMixProcessor();

    private native int putBytes(long handle, float[] dryVoice, int dryVoiceLength, float[] reverbInOut, int reverbInOutLength, float[] echo, int echoLength);

    private native void release(long handle);

    private native void changeParams(long handle, int index, float[] vec, int size);

    public boolean init() {
        handle = initAudioVolMixProcessor();
        return handle != 0;
    }

    public void updateParams(HashMap<Integer, Object> params) {
        // Unlike the other processors there is no key filter: every value is cast to float[] and
        // passed with size 1, whatever its key.
        for(Integer key : params.keySet()) {
            float[] vec = (float[]) params.get(key);
            changeParams(handle, key, vec, 1);
        }
    }

    public void destroy() {
        release(handle);
    }

    /**
     * Mixes dryVoice with reverbInOut plus echo and writes the result back into reverbInOut.
     */
    public int process(float[] dryVoice, int dryVoiceLength, float[] reverbInOut, int reverbInOutLength, float[] echo, int echoLength){
        return putBytes(handle, dryVoice, dryVoiceLength, reverbInOut, reverbInOutLength, echo, echoLength);
    }
}
