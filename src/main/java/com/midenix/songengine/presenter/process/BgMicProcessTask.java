/*
 * Converts paired byte PCM frames from the voice and music preprocessing queues into float frames,
 * running music through an AudioBgProcessor and voice through an AudioMicProcessor. Each pass of
 * the loop takes one frame from each input queue, so the two inputs are consumed in lockstep.
 * Processed music goes to musicQueue, and each processed voice frame is fanned out as two pooled
 * copies to the reverb and echo queues, with the original going to voiceQueue. A stop or complete
 * marker on either input becomes a fresh marker on all four outputs, then the loop ends and both
 * processors are destroyed.
 */
package com.midenix.songengine.presenter.process;

import com.midenix.songengine.factory.AudioFramePool;
import com.midenix.songengine.factory.FloatFramePool;
import com.midenix.songengine.factory.debugger.FrameFactoryMemoryDebugger;
import com.midenix.songengine.presenter.queue.MixQueues;
import com.midenix.songengine.processor.AudioBgProcessor;
import com.midenix.songengine.processor.AudioMicProcessor;
import com.midenix.songengine.session.AudioSession;
import com.midenix.songengine.session.bean.AbstractFrame;
import com.midenix.songengine.session.bean.ByteFrame;
import com.midenix.songengine.session.bean.FloatFrame;
import com.midenix.songengine.utils.LogUtils;

public class BgMicProcessTask implements Runnable {

    private static final String TAG = BgMicProcessTask.class.getSimpleName();

    private AudioSession session;
    private MixQueues queues;

    public BgMicProcessTask(AudioSession session, MixQueues queues) {
        this.session = session;
        this.queues = queues;
    }

    @Override
    public void run() {
        processAudio(session, queues);
    }

    private void processAudio(AudioSession session, MixQueues queues) {
        // setting id 17 holds the background music params, 19 the microphone params
        AudioBgProcessor bgProcess = new AudioBgProcessor();
        // If the background processor fails to init, the task returns at once and posts nothing to
        // any output queue.
        if (!bgProcess.init()) {
            return;
        }
        bgProcess.updateParams(session.getSettings().getParams(17));
        AudioMicProcessor micProcess = new AudioMicProcessor();
        if (!micProcess.init()) {
            // The background processor is already initialised here, so it is released before the
            // early return.
            bgProcess.destroy();
            return;
        }
        micProcess.updateParams(session.getSettings().getParams(19));
        long bgcost = 0;
        long miccost = 0;
        while (true) {
            ByteFrame byteVoiceFrame = queues.preprocVoiceQueue.take();
            // A null from either take ends the loop without sending markers downstream; the voice
            // frame is always taken first.
            if (byteVoiceFrame == null) break;
            ByteFrame byteMusicFrame = queues.preprocMusicQueue.take();
            if (byteMusicFrame == null) break;
            // Processing happens only when both inputs are ordinary frames; otherwise stop is
            // tested before complete, so a stop on either input wins.
            if (byteVoiceFrame.type == AbstractFrame.Type.frame && byteMusicFrame.type == AbstractFrame.Type.frame) {
                // The flag is cleared before the params are read, so a change that lands after
                // getParams sets the flag again and is applied on the next frame.
                if (session.getSettings().isChanged(17)) {
                    session.getSettings().clearChanged(17);
                    bgProcess.updateParams(session.getSettings().getParams(17));
                }
                // The float frame is sized at half the byte frame's index, e.g. 4096 bytes give
                // 2048 floats, and is tagged with a debugger user ordinal for pool tracking.
                FloatFrame floatMusicFrame = (FloatFrame) FloatFramePool.getInstance().obtain(byteMusicFrame.index / 2, FrameFactoryMemoryDebugger.USER.PreProcessRunnable_music.ordinal());
                long bgstart = System.currentTimeMillis();
                floatMusicFrame.timestamp = byteMusicFrame.timestamp;
                bgProcess.process(byteMusicFrame.pcmData, byteMusicFrame.index, floatMusicFrame.floatData, floatMusicFrame.index);
                bgcost += (System.currentTimeMillis() - bgstart);
                // The byte frame goes back to the pool only after process has read its pcmData.
                AudioFramePool.getInstance().recycle(byteMusicFrame);
                queues.musicQueue.put(floatMusicFrame);
                if (session.getSettings().isChanged(19)) {
                    session.getSettings().clearChanged(19);
                    micProcess.updateParams(session.getSettings().getParams(19));
                }
                FloatFrame floatVoiceFrame = (FloatFrame) FloatFramePool.getInstance().obtain(byteVoiceFrame.index / 2, FrameFactoryMemoryDebugger.USER.PreProcessRunnable_voice.ordinal());
                long micstart = System.currentTimeMillis();
                micProcess.process(byteVoiceFrame.pcmData, byteVoiceFrame.index, floatVoiceFrame.floatData, floatVoiceFrame.index);
                miccost += (System.currentTimeMillis() - micstart);
                AudioFramePool.getInstance().recycle(byteVoiceFrame);
                // Reverb and echo each get their own pooled copy, so each downstream consumer can
                // recycle its frame without touching the one sent to voiceQueue.
                queues.procReverbQueue.put(FloatFramePool.getInstance().obtainCopy(floatVoiceFrame, FrameFactoryMemoryDebugger.USER.PreProcessRunnable_reverb.ordinal()));
                queues.procEchoQueue.put(FloatFramePool.getInstance().obtainCopy(floatVoiceFrame, FrameFactoryMemoryDebugger.USER.PreProcessRunnable_echo.ordinal()));
                queues.voiceQueue.put(floatVoiceFrame);
            } else if (byteVoiceFrame.type == AbstractFrame.Type.stop || byteMusicFrame.type == AbstractFrame.Type.stop) {
                // A separate marker object is created for each output queue rather than one shared
                // instance.
                FloatFrame floatFrame = new FloatFrame();
                floatFrame.type = AbstractFrame.Type.stop;
                queues.musicQueue.put(floatFrame);
                floatFrame = new FloatFrame();
                floatFrame.type = AbstractFrame.Type.stop;
                queues.procReverbQueue.put(floatFrame);
                floatFrame = new FloatFrame();
                floatFrame.type = AbstractFrame.Type.stop;
                queues.procEchoQueue.put(floatFrame);
                floatFrame = new FloatFrame();
                floatFrame.type = AbstractFrame.Type.stop;
                queues.voiceQueue.put(floatFrame);
                break;
            } else if (byteVoiceFrame.type == AbstractFrame.Type.complete || byteMusicFrame.type == AbstractFrame.Type.complete) {
                FloatFrame floatFrame = new FloatFrame();
                floatFrame.type = AbstractFrame.Type.complete;
                queues.musicQueue.put(floatFrame);
                floatFrame = new FloatFrame();
                floatFrame.type = AbstractFrame.Type.complete;
                queues.procReverbQueue.put(floatFrame);
                floatFrame = new FloatFrame();
                floatFrame.type = AbstractFrame.Type.complete;
                queues.procEchoQueue.put(floatFrame);
                floatFrame = new FloatFrame();
                floatFrame.type = AbstractFrame.Type.complete;
                queues.voiceQueue.put(floatFrame);
                // The cost totals are sums of millisecond timings and are logged only on the
                // complete path.
                LogUtils.info(TAG, "bgProcess cost " + bgcost);
                LogUtils.info(TAG, "micProcess cost " + miccost);
                break;
            }
        }

        LogUtils.debug(TAG, "thread end");
        // Reached after the null, stop and complete exits; the early init-failure returns never
        // get here.
        bgProcess.destroy();
        micProcess.destroy();
    }
}
