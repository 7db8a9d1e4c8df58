/*
 * Extends a decode session with nine more bounded frame queues for a voice and music pipeline.
 * Float queues hold voice, music, echo, reverb and the voice mix, and byte queues hold
 * preprocessed voice and music. clearQueue runs the base cleanup first and then shuts down each of
 * the nine queues.
 */
package com.midenix.songengine.presenter.queue;

import com.midenix.songengine.factory.InstrumentedQueue;
import com.midenix.songengine.presenter.queue.callback.MixCallback;
import com.midenix.songengine.session.DecodeSession;
import com.midenix.songengine.session.bean.ByteFrame;
import com.midenix.songengine.session.bean.FloatFrame;

public class MixQueues extends DecodeSession<MixCallback> {

    public InstrumentedQueue<FloatFrame> voiceQueue;
    public InstrumentedQueue<FloatFrame> musicQueue;
    public InstrumentedQueue<ByteFrame> preprocVoiceQueue;
    public InstrumentedQueue<ByteFrame> preprocMusicQueue;

    public InstrumentedQueue<FloatFrame> voiceReverbQueue;
    public InstrumentedQueue<FloatFrame> voiceEchoQueue;

    public InstrumentedQueue<FloatFrame> procEchoQueue;
    public InstrumentedQueue<FloatFrame> procReverbQueue;

    public InstrumentedQueue<FloatFrame> voiceMixQueue;

    /**
     * capacity sizes every queue: voice gets twice it, music three times, and the rest once. With
     * capacity 4 that gives 8, 12 and 4 frames. The same value also goes to the base session.
     */
    public MixQueues(MixCallback callback, int capacity) {
        super(callback, capacity);
        voiceQueue = new InstrumentedQueue<>(capacity * 2, "voiceQueue");
        musicQueue = new InstrumentedQueue<>(capacity * 3, "musicQueue");
        preprocVoiceQueue = new InstrumentedQueue<>(capacity, "preprocVoiceQueue");
        preprocMusicQueue = new InstrumentedQueue<>(capacity, "preprocMusicQueue");
        voiceReverbQueue = new InstrumentedQueue<>(capacity ,"voiceReverbQueue");
        voiceEchoQueue = new InstrumentedQueue<>(capacity ,"voiceEchoQueue");
        procEchoQueue = new InstrumentedQueue<>(capacity ,"procEchoQueue");
        procReverbQueue = new InstrumentedQueue<>(capacity ,"procReverbQueue");
        voiceMixQueue = new InstrumentedQueue<>(capacity ,"voiceMixQueue");
    }

    @Override
    public void clearQueue() {
        super.clearQueue();

        // The fields are public, so each is checked for null before shutdown in case it was
        // replaced after construction.
        if (voiceReverbQueue != null) {
            voiceReverbQueue.shutdown();
        }

        if (voiceQueue != null) {
            voiceQueue.shutdown();
        }

        if (musicQueue != null) {
            musicQueue.shutdown();
        }

        if (preprocVoiceQueue != null) {
            preprocVoiceQueue.shutdown();
        }

        if (preprocMusicQueue != null) {
            preprocMusicQueue.shutdown();
        }

        if (voiceEchoQueue != null) {
            voiceEchoQueue.shutdown();
        }

        if (procEchoQueue != null) {
            procEchoQueue.shutdown();
        }

        if (procReverbQueue != null) {
            procReverbQueue.shutdown();
        }

        if (voiceMixQueue != null) {
            voiceMixQueue.shutdown();
        }
    }
}
