/*
 * Applies reverb and echo to the voice copies produced upstream, reading one frame from
 * procReverbQueue and one from procEchoQueue per loop pass so the two stay paired. Each input is
 * processed into a fresh pooled frame twice its length, the result is queued on voiceReverbQueue
 * or voiceEchoQueue, and the input is recycled. Stop or complete markers are forwarded as the same
 * objects to both output queues, then the loop ends and both processors are destroyed.
 */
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

        // On echo init failure the task returns without posting anything to its output queues.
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

        long reverbCost = 0, echoCost = 0;
        while (true) {
            FloatFrame reverbInput = queues.procReverbQueue.take();
            // A null from either take ends the loop with no markers forwarded downstream.
            if (reverbInput == null) break;
            FloatFrame echoInput = queues.procEchoQueue.take();
            if (echoInput == null) break;

            if (reverbInput.type == AbstractFrame.Type.frame && echoInput.type == AbstractFrame.Type.frame) {
                if (session.getSettings().isChanged(21)) {
                    session.getSettings().clearChanged(21);
                    reverbProcess.updateParams(session.getSettings().getParams(21));
                }
                // The output frame is sized at twice the input's index, e.g. 2048 input floats
                // give a 4096-float output frame.
                FloatFrame outFrame = (FloatFrame) FloatFramePool.getInstance().obtain(reverbInput.index * 2, FrameFactoryMemoryDebugger.USER.ReverbRunnable_reverb.ordinal());
                long start = System.currentTimeMillis();
                reverbProcess.process(reverbInput.floatData, reverbInput.index, outFrame.floatData, outFrame.index);
                reverbCost += (System.currentTimeMillis() - start);
                queues.voiceReverbQueue.put(outFrame);
                // This task owns its input copy, so it is recycled once reverb has read from it.
                FloatFramePool.getInstance().recycle(reverbInput);

                if (session.getSettings().isChanged(18)) {
                    session.getSettings().clearChanged(18);
                    echoProcess.updateParams(session.getSettings().getParams(18));
                }
                outFrame = (FloatFrame) FloatFramePool.getInstance().obtain(echoInput.index * 2, FrameFactoryMemoryDebugger.USER.ReverbRunnable_echo.ordinal());
                start = System.currentTimeMillis();
                echoProcess.process(echoInput.floatData, echoInput.index, outFrame.floatData, outFrame.index);
                echoCost += (System.currentTimeMillis() - start);
                queues.voiceEchoQueue.put(outFrame);
                FloatFramePool.getInstance().recycle(echoInput);

            } else if (reverbInput.type == AbstractFrame.Type.stop || echoInput.type == AbstractFrame.Type.stop) {
                // Stop is tested before complete, so a stop on either input wins; the received
                // marker frames themselves are passed on, echo queue first.
                queues.voiceEchoQueue.put(echoInput);
                queues.voiceReverbQueue.put(reverbInput);
                break;
            } else if (reverbInput.type == AbstractFrame.Type.complete || echoInput.type == AbstractFrame.Type.complete) {
                queues.voiceEchoQueue.put(echoInput);
                queues.voiceReverbQueue.put(reverbInput);
                // Costs are summed milliseconds and are logged only when a complete marker
                // arrives.
                LogUtils.info(tag, "reverb complete 1, cost: " + reverbCost);
                LogUtils.info(tag, "echo complete cost: " + echoCost);
                break;
            }
        }
        // Reached after any break; the init-failure returns skip this.
        reverbProcess.destroy();
        echoProcess.destroy();
    }
}
