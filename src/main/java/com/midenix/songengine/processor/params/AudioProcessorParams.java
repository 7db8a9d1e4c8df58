/*
 * Process-wide registry of six effect parameter sets, each keyed by a type id from 17 to 22. The
 * constructor fills each set with defaults whose vector lengths match what the matching
 * processor's updateParams sends, then registers them in a SparseArray. Callers merge changes by
 * type with updateParams, poll the flag with isChanged, read the map with getParams and reset the
 * flag with clearChanged; an unknown type id is ignored or answers false or null.
 */
package com.midenix.songengine.processor.params;

import android.util.SparseArray;

import java.io.Serializable;
import java.util.HashMap;

/**
 * <pre>
 *     desc  : 特效参数集合
 * </pre>
 */
public class AudioProcessorParams implements Serializable {
    /**
     * Volatile so the double-checked lazy creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile AudioProcessorParams instance;
    private BgParams bgParams;
    private EchoParams echoParams;
    private MicParams micParams;
    private OutParams outParams;
    private ReverbParams reverbParams;
    private VolMixParams volMixParams;
    private SparseArray<AudioParams> mAudioParams;

    public static AudioProcessorParams getInstance() {
        // The first null check skips locking once the instance exists; the second, under the class
        // lock, stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (AudioProcessorParams.class) {
                if(instance == null) {
                    instance = new AudioProcessorParams();
                }
            }
        }
        return instance;
    }

    private AudioProcessorParams() {
        bgParams = new BgParams();
        echoParams = new EchoParams();
        micParams = new MicParams();
        outParams = new OutParams();
        reverbParams = new ReverbParams();
        volMixParams = new VolMixParams();

        // Each set needs setParams before mergeParams can run, since merging reads the live map.
        initDefaults();

        // Type ids: 17 bg, 18 echo, 19 mic, 20 out, 21 reverb, 22 vol-mix; updateParams,
        // isChanged, clearChanged and getParams all look up these ids.
        mAudioParams = new SparseArray<>();
        mAudioParams.put(17, bgParams);
        mAudioParams.put(18, echoParams);
        mAudioParams.put(19, micParams);
        mAudioParams.put(20, outParams);
        mAudioParams.put(21, reverbParams);
        mAudioParams.put(22, volMixParams);
    }

    private void initDefaults() {
        HashMap<Integer, Object> bgDefaultParams = new HashMap<>();// AudioBgProcessor default params
        // Each value is a float[] whose length matches the size AudioBgProcessor.updateParams
        // sends for its key: one float for keys 0 and 6, five for keys 1–5, 7 and 8.
        bgDefaultParams.put(0, new float[]{100});
        bgDefaultParams.put(1, new float[]{1000, 0.0f, 0.0f, 0.0f, 1.0f});
        bgDefaultParams.put(2, new float[]{1000, 0.0f, 0.0f, 0.0f, 1.0f});
        bgDefaultParams.put(3, new float[]{1000, 0.0f, 0.0f, 0.0f, 1.0f});
        bgDefaultParams.put(4, new float[]{1000, 0.0f, 0.0f, 0.0f, 1.0f});
        bgDefaultParams.put(5, new float[]{1000, 0.0f, 0.0f, 0.0f, 1.0f});
        bgDefaultParams.put(6, new float[]{0});// pitch
        bgDefaultParams.put(7, new float[]{0.0f, 1.0f, 1.0f, 1000, 1.0f});
        bgDefaultParams.put(8, new float[]{0.0f, 0.0f, 1.0f, 1000, 1.0f});

        bgParams.setParams(bgDefaultParams);

        HashMap<Integer, Object> echoDefaultParams = new HashMap<>();// AudioEchoProcessor default params
        // Echo keys 0–2 hold one float each, the only keys AudioEchoProcessor forwards.
        echoDefaultParams.put(0, new float[]{0});
        echoDefaultParams.put(1, new float[]{1});
        echoDefaultParams.put(2, new float[]{0});
        echoParams.setParams(echoDefaultParams);

        HashMap<Integer, Object> micDefaultParams = new HashMap<>();// AudioMicProcessor default params
        // Mic key 0 holds one float and keys 1–7 hold five, matching AudioMicProcessor.
        micDefaultParams.put(0, new float[]{100});
        micDefaultParams.put(1, new float[]{1000, 0.0f, 0.0f, 0.0f, 1.0f});
        micDefaultParams.put(2, new float[]{1000, 0.0f, 0.0f, 0.0f, 1.0f});
        micDefaultParams.put(3, new float[]{1000, 0.0f, 0.0f, 0.0f, 1.0f});
        micDefaultParams.put(4, new float[]{1000, 0.0f, 0.0f, 0.0f, 1.0f});
        micDefaultParams.put(5, new float[]{1000, 0.0f, 0.0f, 0.0f, 1.0f});
        micDefaultParams.put(6, new float[]{3, 1, 0, 150, 1.0f});
        micDefaultParams.put(7, new float[]{3, 0, 0, 12000, 1.0f});
        micParams.setParams(micDefaultParams);

        HashMap<Integer, Object> outDefaultParams = new HashMap<>();// AudioOutProcessor default params
        // Out keys 0 and 8 hold one float and keys 1–7 hold five, as AudioOutProcessor sends them.
        outDefaultParams.put(0, new float[]{100});
        outDefaultParams.put(1, new float[]{1000, 0.0f, 0.0f, 0.0f, 1.0f});
        outDefaultParams.put(2, new float[]{1000, 0.0f, 0.0f, 0.0f, 1.0f});
        outDefaultParams.put(3, new float[]{1000, 0.0f, 0.0f, 0.0f, 1.0f});
        outDefaultParams.put(4, new float[]{1000, 0.0f, 0.0f, 0.0f, 1.0f});
        outDefaultParams.put(5, new float[]{1000, 0.0f, 0.0f, 0.0f, 1.0f});
        outDefaultParams.put(6, new float[]{0.0f, 1.0f, 1.0f, 1000, 1.0f});
        outDefaultParams.put(7, new float[]{0.0f, 0.0f, 1.0f, 1000, 1.0f});
        outDefaultParams.put(8, new float[]{0});
        outParams.setParams(outDefaultParams);

        HashMap<Integer, Object> reverberateDefaultParams = new HashMap<>();// AudioReverbProcessor default params
        // Reverb keys 0, 8 and 9 are single floats and keys 1–7 are five-float vectors, matching
        // AudioReverbProcessor.
        reverberateDefaultParams.put(0, new float[]{20});
        reverberateDefaultParams.put(1, new float[]{1000, 0.0f, 0.0f, 0.0f, 1.0f});
        reverberateDefaultParams.put(2, new float[]{1000, 0.0f, 0.0f, 0.0f, 1.0f});
        reverberateDefaultParams.put(3, new float[]{1000, 0.0f, 0.0f, 0.0f, 1.0f});
        reverberateDefaultParams.put(4, new float[]{1000, 0.0f, 0.0f, 0.0f, 1.0f});
        reverberateDefaultParams.put(5, new float[]{1000, 0.0f, 0.0f, 0.0f, 1.0f});
        reverberateDefaultParams.put(6, new float[]{0.0f, 1.0f, 1.0f, 1000, 1.0f});
        reverberateDefaultParams.put(7, new float[]{0.0f, 0.0f, 1.0f, 1000, 1.0f});
        reverberateDefaultParams.put(8, new float[]{50});
        reverberateDefaultParams.put(9, new float[]{350});
        reverbParams.setParams(reverberateDefaultParams);

        HashMap<Integer, Object> volMixDefaultParams = new HashMap<>();// AudioVolMixProcessor default params
        // Vol-mix has two single-float keys, which AudioVolMixProcessor forwards with size 1.
        volMixDefaultParams.put(0, new float[]{100});
        volMixDefaultParams.put(1, new float[]{100});
        volMixParams.setParams(volMixDefaultParams);

    }

    public boolean isChanged(int type) {
        // An unregistered type id reports false rather than throwing.
        return mAudioParams.get(type) != null ? mAudioParams.get(type).isChanged : false;
    }

    public void clearChanged(int type) {
        if (mAudioParams.get(type) != null) {
            mAudioParams.get(type).clearChanged();
        }
    }

    public void updateParams(int type, HashMap<Integer, Object> params) {
        if (mAudioParams.get(type) != null) {
            // Only keys the set already has are replaced, and the change flag follows that set's
            // mergeParams rule.
            mAudioParams.get(type).mergeParams(params);
        }
    }

    public HashMap<Integer, Object> getParams(int type) {
        if (mAudioParams.get(type) != null) {
            // Returns the live map, not a copy, so callers that mutate it change stored parameters
            // without raising the change flag.
            return mAudioParams.get(type).getParams();
        }
        // Null for an unknown type id, so callers must check before iterating.
        return null;

    }

}
