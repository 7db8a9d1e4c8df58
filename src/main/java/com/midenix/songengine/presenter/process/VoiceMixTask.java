/*
 * Combines the dry voice, reverb and echo frames into one stream on voiceMixQueue, taking one
 * frame from each of the three queues per loop pass. After AudioVolMixProcessor.process runs on
 * all three buffers, the reverb frame is the one forwarded, while the voice and echo frames are
 * recycled here. A stop or complete marker forwards the reverb frame and ends the loop, after
 * which the processor is destroyed.
 */
package com.midenix.songengine.presenter.process;

import com.midenix.songengine.factory.FloatFramePool;
import com.midenix.songengine.presenter.queue.MixQueues;
import com.midenix.songengine.processor.AudioVolMixProcessor;
import com.midenix.songengine.session.AudioSession;
import com.midenix.songengine.session.bean.AbstractFrame;
import com.midenix.songengine.session.bean.FloatFrame;
import com.midenix.songengine.utils.LogUtils;

public class VoiceMixTask implements Runnable {

    private static final String TAG = VoiceMixTask.class.getSimpleName();

    private AudioSession session;
    private MixQueues queues;

    public VoiceMixTask(AudioSession session, MixQueues queues) {
        this.session = session;
        this.queues = queues;
    }

    @Override
    public void run() {
        processVoiceMix(session, queues);
    }

    private void processVoiceMix(AudioSession session, MixQueues queues) {
        // setting id 22 holds the voice mix params
        AudioVolMixProcessor volMixProcessor = new AudioVolMixProcessor();
        if (!volMixProcessor.init()) {
            return;
        }
        volMixProcessor.updateParams(session.getSettings().getParams(22));

        long cost = 0;

        // start loop
        while (true) {
            // A null from any of the three takes ends the loop without forwarding a marker.
            FloatFrame voiceFrame = queues.voiceQueue.take();
            if (voiceFrame == null) break;
            FloatFrame reverbFrame = queues.voiceReverbQueue.take();
            if (reverbFrame == null) break;
            FloatFrame echoFrame = queues.voiceEchoQueue.take();
            if (echoFrame == null) break;

            // Mixing runs only when all three are ordinary frames; otherwise stop is checked
            // before complete.
            if (voiceFrame.type == AbstractFrame.Type.frame && reverbFrame.type == AbstractFrame.Type.frame && echoFrame.type == AbstractFrame.Type.frame) {
                if (session.getSettings().isChanged(22)) {
                    session.getSettings().clearChanged(22);
                    volMixProcessor.updateParams(session.getSettings().getParams(22));
                }
                long start = System.currentTimeMillis();
                volMixProcessor.process(voiceFrame.floatData, voiceFrame.index, reverbFrame.floatData, reverbFrame.index, echoFrame.floatData, echoFrame.index);
                cost += (System.currentTimeMillis() - start);
                // Ownership of the reverb frame passes to the voiceMixQueue consumer, so it must
                // not be recycled here.
                queues.voiceMixQueue.put(reverbFrame);

                // recycle the frame we no longer need
                FloatFramePool.getInstance().recycle(voiceFrame);
                FloatFramePool.getInstance().recycle(echoFrame);
            } else if (voiceFrame.type == AbstractFrame.Type.stop || reverbFrame.type == AbstractFrame.Type.stop || echoFrame.type == AbstractFrame.Type.stop) {
                // Whichever input carried the stop, the reverb frame is what goes on to
                // voiceMixQueue.
                queues.voiceMixQueue.put(reverbFrame);
                break;
            } else if (voiceFrame.type == AbstractFrame.Type.complete || reverbFrame.type == AbstractFrame.Type.complete || echoFrame.type == AbstractFrame.Type.complete) {
                queues.voiceMixQueue.put(reverbFrame);
                // cost is a sum of millisecond timings across all mixed frames.
                LogUtils.info(TAG, "voice mix complete, cost: " + cost);
                break;
            }
        }

        volMixProcessor.destroy();
    }

}
