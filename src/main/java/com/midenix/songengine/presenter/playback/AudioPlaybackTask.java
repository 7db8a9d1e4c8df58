/*
 * Plays decoded PCM. It builds a streaming AudioTrack from the AudioSession's sound settings,
 * trying up to five times, then takes ByteFrames from the DecodeSession's frameQueue and writes
 * them to the track. The loop ends on a stop or complete marker, a null frame or an exception. The
 * DecodeSession is shared state: its status is polled for pause and set to stop and then idle, and
 * its callback receives progress, stop and error events. Subclasses hook in through onFrame before
 * each write.
 */
package com.midenix.songengine.presenter.playback;

import android.media.AudioManager;
import android.media.AudioTrack;

import com.midenix.songengine.factory.AudioFramePool;
import com.midenix.songengine.platform.EndianHelper;
import com.midenix.songengine.session.AudioSession;
import com.midenix.songengine.session.DecodeSession;
import com.midenix.songengine.session.bean.AbstractFrame;
import com.midenix.songengine.session.bean.ByteFrame;
import com.midenix.songengine.utils.LogUtils;

public abstract class AudioPlaybackTask implements Runnable {

    protected final String tag = AudioPlaybackTask.class.getSimpleName();

    /**
     * Counts failed constructions and is reset to 0 on success, so a value of 5 after the loop
     * means all five attempts failed.
     */
    private int retryCount = 0;

    private AudioSession session;

    private DecodeSession decodeSession;

    protected AudioTrack track;

    public AudioPlaybackTask(AudioSession session, DecodeSession decodeSession) {
        this.session = session;
        this.decodeSession = decodeSession;
        LogUtils.debug(tag, "is bigendian " + EndianHelper.isBigEndian);
    }

    @Override
    public void run() {
        playLoop(session, decodeSession);
    }

    /**
     * 播放
     */
    private void playLoop(AudioSession session, DecodeSession decodeSession) throws IllegalStateException {
        int sampleRate = session.getSound().getSampleRate();

        int channelConfig = session.getSound().getOutputChannelConfig();

        int audioFormat = session.getSound().getAudioFormat();
        // The platform minimum for these parameters is used as the stream buffer, so write blocks
        // soon after it fills and the loop runs at playback speed.
        int audioBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        this.retryCount = 0;
        // up to 5 attempts to get an initialized track
        while (this.retryCount < 5) {

            track = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    sampleRate,
                    channelConfig,
                    audioFormat,
                    audioBufferSize,
                    AudioTrack.MODE_STREAM);

            // Any state other than uninitialized is taken as success.
            if (track.getState() != AudioTrack.STATE_UNINITIALIZED) {
                this.retryCount = 0;
                LogUtils.error(tag, "retry " + this.retryCount);
                break;
            }
            // Each failed track is released before the next attempt so its native resources are
            // not held.
            track.release();
            this.retryCount++;
            LogUtils.error(tag, "retry " + this.retryCount);

        }
        // After five failed constructions the task returns before the try block. No callback
        // fires and no queue is cleared; the status is set back to idle.
        if (this.retryCount >= 5) {
            track = null;
            decodeSession.status = DecodeSession.Status.idle;
            return;
        }
        track.play();

        try {
            while (true) {
                // While paused, no frames are taken and the track itself is not paused, so queued
                // frames wait while the loop polls every 10 ms.
                if (decodeSession.status == DecodeSession.Status.pause) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // A queued object of another class throws ClassCastException, which the outer
                // catch turns into onError.
                ByteFrame frame = (ByteFrame) decodeSession.frameQueue.take();
                if (frame == null) {
                    return;
                }
                if (frame.type == AbstractFrame.Type.frame) {

                    // The hook gets the sessions, not the frame, and runs before the frame's data
                    // reaches the track.
                    onFrame(session, decodeSession);

                    // frame.index is used as the count of valid bytes from the start of pcmData.
                    track.write(frame.pcmData, 0, frame.index);

                    if (decodeSession.callback != null) {
                        decodeSession.callback.onProgress(frame.timestamp);
                    }

                    // The frame goes back to the pool only after it has been written and reported.
                    // Stop and complete markers are not recycled here, and frames of any other
                    // type are skipped.
                    AudioFramePool.getInstance().recycle(frame);


                } else if (frame.type == AbstractFrame.Type.stop) {
                    decodeSession.status = DecodeSession.Status.stop;
                    if (decodeSession.callback != null) {
                        decodeSession.callback.onStop(false);
                    }
                    return;
                } else if (frame.type == AbstractFrame.Type.complete) {
                    decodeSession.status = DecodeSession.Status.stop;
                    if (decodeSession.callback != null) {
                        decodeSession.callback.onStop(true);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions are reported through onError, not onStop.
            if (decodeSession.callback != null) {
                decodeSession.callback.onError();
            }
        } finally {
            // Runs on every exit from the try, so the queues are cleared, the track freed and the
            // status set to idle after stop, complete, a null frame or an error.
            decodeSession.clearQueue();
            track.stop();
            track.release();
            track = null;
            decodeSession.status = DecodeSession.Status.idle;
        }
    }

    protected abstract void onFrame(AudioSession session, DecodeSession decodeSession);
}
