/*
 * Runs a threaded audio pipeline for one AudioSession, either for live playback or for encoding to
 * a file. All worker threads share one MixQueues object, which holds the frame queues, the status
 * flag, the seek position and the callback. Each start replaces that object with fresh queues, so
 * play() and encode() only start from idle. Control methods do not talk to the threads: they set
 * status or position, or change session settings that the worker loops poll. The decode thread
 * fills the preprocessing queues, and the mix thread fills the frame queue that the play or encode
 * thread drains.
 */
package com.midenix.songengine.presenter.mix;

import android.content.Context;

import com.midenix.songengine.factory.AudioFramePool;
import com.midenix.songengine.factory.FloatFramePool;
import com.midenix.songengine.presenter.process.DecodeStopTask;
import com.midenix.songengine.presenter.process.BgMicProcessTask;
import com.midenix.songengine.presenter.process.DecodeRunnable;
import com.midenix.songengine.presenter.process.EncodeRunnable;
import com.midenix.songengine.presenter.process.MixRunnable;
import com.midenix.songengine.presenter.process.ReverbEchoTask;
import com.midenix.songengine.presenter.process.VoiceMixTask;
import com.midenix.songengine.presenter.queue.MixQueues;
import com.midenix.songengine.presenter.queue.callback.MixCallback;
import com.midenix.songengine.session.AudioSession;
import com.midenix.songengine.session.DecodeSession.Status;

public class AudioMixPresenter {
    private final String tag = AudioMixPresenter.class.getSimpleName();
    private AudioSession session;
    /**
     * Placeholder with no callback; play() and encode() build a replacement that keeps whatever
     * callback setListener stored here.
     */
    private MixQueues state = new MixQueues(null, 1);

    private ThreadGroup threadGroup;
    private Thread decodeThread;
    private Thread playThread;
    private Thread preProcessThread;
    private Thread reverbThread;
    private Thread voiceMixThread;
    private Thread mixThread;
    private Thread encodeThread;

    public AudioMixPresenter(AudioSession session) {
        this.session = session;
        threadGroup = new ThreadGroup("AudioMixPresenter");
    }

    /**
     * From pause this only resumes: status becomes play, so the idle check below returns. Only
     * from idle are fresh capacity-1 queues and the scale-1 decoder (4096-byte music reads)
     * started.
     */
    public void play() {
        if (state.status == Status.pause) {
            resume();
        }
        if (state.status != Status.idle) {
            return;
        }
        state = new MixQueues(state.callback, 1);
        state.status = Status.play;
        startThreads(1);
        playThread = new Thread(threadGroup, new DecodeStopTask(session, state), "amp_play");
        playThread.setPriority(Thread.MAX_PRIORITY);
        playThread.start();
    }

    /**
     * The new session replaces the stored one for this and later runs. Capacity 4 and scale 8
     * (32768-byte music reads) give the encoder larger batches than playback.
     */
    public void encode(AudioSession session) {
        if (state.status != Status.idle) {
            return;
        }
        this.session = session;
        int queueSize = 4;
        state = new MixQueues(state.callback, queueSize);
        state.status = Status.play;
        startThreads(8);
        encodeThread = new Thread(threadGroup, new EncodeRunnable(session, state), "amp_encode");
        encodeThread.start();
    }

    private void startThreads(int scale) {
        decodeThread = new Thread(threadGroup, new DecodeRunnable(session, state, scale), "amp_decode");
        decodeThread.start();
        preProcessThread = new Thread(threadGroup, new BgMicProcessTask(session, state), "amp_preProcess");
        preProcessThread.start();
        reverbThread = new Thread(threadGroup, new ReverbEchoTask(session, state), "amp_reverb");
        reverbThread.setPriority(Thread.MAX_PRIORITY);
        reverbThread.start();
        voiceMixThread = new Thread(threadGroup, new VoiceMixTask(session, state), "amp_voiceMix");
        voiceMixThread.start();
        mixThread = new Thread(threadGroup, new MixRunnable(session, state), "amp_mix");
        mixThread.start();
    }

    /**
     * Queued frames are dropped before the five pipeline threads are interrupted.
     */
    public void stop() {
        state.clearQueue();
        interruptThread(decodeThread);
        interruptThread(preProcessThread);
        interruptThread(reverbThread);
        interruptThread(voiceMixThread);
        interruptThread(mixThread);
    }

    private void interruptThread(Thread thread) {
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Graceful stop: the decode loop sees stop and sends a stop marker down the pipeline, and the
     * encoder then reports onFinished(false).
     */
    public void requestStop() {
        if (state.status != Status.idle) {
            state.status = Status.stop;
        }
    }

    public void pause() {
        if (state.status == Status.play) {
            state.status = Status.pause;
        }
    }

    public void resume() {
        if (state.status == Status.pause) {
            state.status = Status.play;
        }
    }

    /**
     * The decode thread applies the seek and sets status back to play, so a seek made while paused
     * also resumes playback.
     */
    public void seekTo(long position) {
        if (state.status == Status.play || state.status == Status.pause) {
            state.position = position;
            state.status = Status.toSeek;
        }
    }

    public void setUserDelay(int delayMs) {
        // The delay is stored as the user delay, which the decode loop rechecks on every play
        // iteration to realign the voice stream.
        session.setUserDelay(delayMs);
    }

    public void setMusicVolume(float volume) {
        session.setMusicVolume(volume);
    }

    public void setVoiceVolume(float volume) {
        session.setVoiceVolume(volume);
    }

    public void setEffect(int index) {
        session.setReverbIndex(index);
    }

    /**
     * Set on the current state; play() and encode() carry it into the new state, so it can be set
     * before starting.
     */
    public void setListener(MixCallback callback) {
        state.callback = callback;
    }

    /**
     * Polls every 10 ms and gives up once tick passes 300, so it waits about 3 s at most. An
     * interrupted sleep is only logged and still counts as a tick. The encode thread sets idle
     * last, after releasing its codec.
     */
    public boolean waitIdle() {
        int tick = 0;
        while (state.status != Status.idle) {
            try {
                int sleepInterval = 10;
                // wait 10ms for every retry
                Thread.sleep(sleepInterval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            tick++;
            if (tick > 300) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empties both shared frame pools and asks the VM to collect garbage.
     */
    public void release() {
        AudioFramePool.getInstance().clear();
        FloatFramePool.getInstance().clear();
        System.gc();
    }

    /**
     * Saves the session's current user delay through the delay debug bean, using the given
     * Context.
     */
    public void applyAudioEffect(Context context) {
        session.getDelayDebugBean().saveUserDelay(context, session.getUserDelay());
    }
}
