/*
 * Subclasses AudioPlaybackTask with an empty onFrame, so whenever the base class invokes that
 * callback nothing is done with the given sessions.
 */
package com.midenix.songengine.presenter.process;

import com.midenix.songengine.presenter.queue.MixQueues;
import com.midenix.songengine.presenter.playback.AudioPlaybackTask;
import com.midenix.songengine.session.AudioSession;
import com.midenix.songengine.session.DecodeSession;

public class DecodeStopTask extends AudioPlaybackTask {

    public DecodeStopTask(AudioSession session, MixQueues queues) {
        super(session, queues);
    }

    @Override
    protected void onFrame(AudioSession session, DecodeSession decodeSession) {

    }

}
