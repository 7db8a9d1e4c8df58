package com.midenix.songengine.presenter.process;

import com.midenix.songengine.factory.FloatFramePool;
import com.midenix.songengine.factory.debugger.FrameFactoryMemoryDebugger;
import com.midenix.songengine.presenter.queue.MixQueues;
import com.midenix.songengine.processor.AudioEchoProcessor;
import com.midenix.songengine.processor.AudioReverbProcessor;
import com.midenix.songengine.session.AudioSession;
import com.midenix.songengine.session.bean.AbstractFrame;
import com.midenix.songengine.session.bean.FloatFrame;
import com.midenix.songengine.utils.LogUtils;

/**
 * Pipeline stage that reads the reverb and echo copies of each voice frame, processes them, and
 * feeds the results to the voice mix stage.
 */
public class ReverbEchoTask implements Runnable {

    private final String tag = ReverbEchoTask.class.getSimpleName();

    private AudioSession session;
    private MixQueues queues;

    public ReverbEchoTask(AudioSession session, MixQueues queues) {
        this.session = session;
        this.queues = queues;
    }

    @Override
    public void run() {
        processReverbEcho(session, queues);
    }

    private void processReverbEcho(AudioSession session, MixQueues queues) {
        // setting id 18 holds the echo params, 21 the reverb params
        AudioEchoProcessor echoProcess = new AudioEchoProcessor();

        if (!echoProcess.init()) {
            return;
        }
        echoProcess.updateParams(session.getSettings().getParams(18));

        AudioReverbProcessor reverbProcess = new AudioReverbProcessor();
        if (!reverbProcess.init()) {
            echoProcess.destroy();
            return;
        }
        reverbProcess.updateParams(session.getSettings().getParams(21));

        long cost1 = 0, cost2 = 0;
        // Takes one reverb frame, then one echo frame, per pass. BgMicProcessTask puts exactly one
        // frame on each queue per frame pair, so they stay paired.
        while (true) {
            FloatFrame floatFrame1 = queues.procReverbQueue.take();
            if (floatFrame1 == null) break;
            FloatFrame floatFrame2 = queues.procEchoQueue.take();
            if (floatFrame2 == null) break;

            if (floatFrame1.type == AbstractFrame.Type.frame && floatFrame2.type == AbstractFrame.Type.frame) {
                long enter = System.currentTimeMillis();
                if (session.getSettings().isChanged(21)) {
                    session.getSettings().clearChanged(21);
                    reverbProcess.updateParams(session.getSettings().getParams(21));
                }
                // The output is requested at twice the input's index, e.g. 2048 gives 4096.
                FloatFrame outFrame = (FloatFrame) FloatFramePool.getInstance().obtain(floatFrame1.index * 2, FrameFactoryMemoryDebugger.USER.ReverbRunnable_reverb.ordinal());
                long mstart = System.currentTimeMillis();
                reverbProcess.process(floatFrame1.floatData, floatFrame1.index, outFrame.floatData, outFrame.index);
                cost1 += (System.currentTimeMillis() - mstart);
                queues.voiceReverbQueue.put(outFrame);
                // The input is recycled only after process has read it. It is the copy
                // BgMicProcessTask made for this queue.
                FloatFramePool.getInstance().recycle(floatFrame1);

                if (session.getSettings().isChanged(18)) {
                    session.getSettings().clearChanged(18);
                    echoProcess.updateParams(session.getSettings().getParams(18));
                }
                outFrame = (FloatFrame) FloatFramePool.getInstance().obtain(floatFrame2.index * 2, FrameFactoryMemoryDebugger.USER.ReverbRunnable_echo.ordinal());
                mstart = System.currentTimeMillis();
                echoProcess.process(floatFrame2.floatData, floatFrame2.index, outFrame.floatData, outFrame.index);
                cost2 += (System.currentTimeMillis() - mstart);
                queues.voiceEchoQueue.put(outFrame);
                FloatFramePool.getInstance().recycle(floatFrame2);

            } else if (floatFrame1.type == AbstractFrame.Type.stop || floatFrame2.type == AbstractFrame.Type.stop) {
                FloatFrame tmpFrame = floatFrame2;
                queues.voiceEchoQueue.put(tmpFrame);

                tmpFrame = floatFrame1;
                queues.voiceReverbQueue.put(tmpFrame);
                break;
            } else if (floatFrame1.type == AbstractFrame.Type.complete || floatFrame2.type == AbstractFrame.Type.complete) {
                FloatFrame tmpFrame = floatFrame2;
                queues.voiceEchoQueue.put(tmpFrame);
                tmpFrame = floatFrame1;
                queues.voiceReverbQueue.put(tmpFrame);
                // Costs are logged only on complete.
                LogUtils.info(tag, "reverb complete 1, cost: " + cost1);
                LogUtils.info(tag, "echo complete cost: " + cost2);
                break;
            }
        }
        reverbProcess.destroy();
        echoProcess.destroy();
    }
}
