/*
 * Records when song playback actually begins. The onFrame hook inherited from AudioPlaybackTask
 * stamps the current wall-clock time as the music start time, and does so on its first call only.
 */
package com.midenix.songengine.presenter.record.task;

import com.midenix.songengine.presenter.playback.AudioPlaybackTask;
import com.midenix.songengine.presenter.record.session.SongSingSession;
import com.midenix.songengine.session.AudioSession;
import com.midenix.songengine.session.DecodeSession;

public class FirstFrameTimeTask extends AudioPlaybackTask {
    private boolean firstRun = true;

    public FirstFrameTimeTask(AudioSession audioSession, SongSingSession songSession) {
        super(audioSession, songSession);
    }

    @Override
    protected void onFrame(AudioSession audioSession, DecodeSession songSession) {
        // Later frames skip the stamp, so the stored value always marks the first frame.
        if (firstRun) {
            firstRun = false;
            audioSession.getDelayDebugBean().setMusicStartTime(System.currentTimeMillis());
        }
    }
}
