/*
 * Pairs processed music and voice float frames and mixes each pair through an AudioOutProcessor
 * into PCM byte frames for the frame queue. A stop or complete marker from either input is passed
 * on as a single ByteFrame marker, after which the loop ends. Processor parameters stored under
 * key 20 are reloaded whenever the session settings flag that key as changed. Input frames go back
 * to the float pool after each mix, and the processor is destroyed when the loop exits.
 */
package com.midenix.songengine.presenter.process;

import com.midenix.songengine.factory.AudioFramePool;
import com.midenix.songengine.factory.FloatFramePool;
import com.midenix.songengine.factory.debugger.FrameFactoryMemoryDebugger.USER;
import com.midenix.songengine.presenter.queue.MixQueues;
import com.midenix.songengine.processor.AudioOutProcessor;
import com.midenix.songengine.session.AudioSession;
import com.midenix.songengine.session.bean.AbstractFrame.Type;
import com.midenix.songengine.session.bean.ByteFrame;
import com.midenix.songengine.session.bean.FloatFrame;
import com.midenix.songengine.utils.LogUtils;

public class MixRunnable implements Runnable {
    private final String tag = MixRunnable.class.getSimpleName();
    private AudioSession session;
    private MixQueues state;

    public MixRunnable(AudioSession session, MixQueues state) {
        this.session = session;
        this.state = state;
    }

    @Override
    public void run() {
        mixLoop(session, state);
    }

    private void mixLoop(AudioSession session, MixQueues state) {
        AudioOutProcessor outProcessor = new AudioOutProcessor();
        // If the processor cannot be set up, the thread ends without reading either queue or
        // sending any marker.
        if (!outProcessor.init()) {
            return;
        }
        // Params under key 20 are applied at start and again whenever isChanged(20) reports an
        // update, whose flag is cleared before they are read again.
        outProcessor.updateParams(session.getSettings().getParams(20));
        long cost = 0;
        while (true) {
            // Music is taken before voice, so frames are paired strictly in queue order; a null
            // from either ends the loop with no marker.
            FloatFrame musicFrame = state.musicQueue.take();
            if (musicFrame == null) {
                break;
            }
            FloatFrame voiceFrame = state.voiceMixQueue.take();
            if (voiceFrame == null) {
                break;
            }
            if (voiceFrame.type != Type.frame || musicFrame.type != Type.frame) {
                // Stop takes priority over complete when both inputs carry markers.
                if (voiceFrame.type == Type.stop || musicFrame.type == Type.stop) {
                    ByteFrame frame = new ByteFrame();
                    frame.type = Type.stop;
                    state.frameQueue.put(frame);
                    break;
                }
                if (voiceFrame.type == Type.complete || musicFrame.type == Type.complete) {
                    ByteFrame frame = new ByteFrame();
                    frame.type = Type.complete;
                    state.frameQueue.put(frame);
                    LogUtils.info(tag, "mix complete, cost: " + cost);
                    break;
                }
                // Other non-frame types are skipped and the next pair is taken.
                continue;
            }
            long now = System.currentTimeMillis();
            // Checked before every frame, so a settings change takes effect on the next mixed
            // frame.
            if (session.getSettings().isChanged(20)) {
                session.getSettings().clearChanged(20);
                outProcessor.updateParams(session.getSettings().getParams(20));
            }
            // mix
            ByteFrame outFrame = (ByteFrame) AudioFramePool.getInstance()
                    .obtain(2 * musicFrame.index, USER.MixRunnable.ordinal());
            now = System.currentTimeMillis();

            // The output buffer above is twice the music frame's index, e.g. 2048 bytes for an
            // index of 1024; the mixed frame keeps the music timestamp for progress reporting.
            outFrame.timestamp = musicFrame.timestamp;
            outProcessor.process(musicFrame.floatData, musicFrame.index,
                    voiceFrame.floatData, voiceFrame.index,
                    outFrame.pcmData, outFrame.index);
            // cost only sums time spent in process(), since now was reset after the output buffer
            // was obtained.
            cost += System.currentTimeMillis() - now;


            // Only the mixed output moves on; both input frames go back to the float pool.
            state.frameQueue.put(outFrame);
            FloatFramePool.getInstance().recycle(voiceFrame);
            FloatFramePool.getInstance().recycle(musicFrame);
        }
        // Reached on every exit from the loop, including null takes and markers.
        outProcessor.destroy();
    }
}
