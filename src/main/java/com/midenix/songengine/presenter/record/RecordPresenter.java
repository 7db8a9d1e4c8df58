/*
 * Ties recording and playback to one SongSingSession: a RecordTransport runs the recording side
 * and an AdaptiveDecodeController the playback side. prepare builds a fresh session whose listener
 * routes events between the two and out to a RecordCallback. transport.start begins recording, and
 * playback starts only once the listener hears onRecordingStarted(true). pause and stop act on
 * both halves, and isPlaying and isPaused are true only when both agree.
 */
package com.midenix.songengine.presenter.record;

import com.midenix.songengine.factory.AudioFramePool;
import com.midenix.songengine.factory.FloatFramePool;
import com.midenix.songengine.lrc.model.LyricLine;
import com.midenix.songengine.presenter.record.session.SongSingSession;
import com.midenix.songengine.presenter.record.session.callback.SongSingListener;
import com.midenix.songengine.session.AudioSession;
import com.midenix.songengine.session.DecodeSession;

public class RecordPresenter {

    private SongSingSession session;

    private AudioSession audioSession;

    private AdaptiveDecodeController controller;

    private RecordTransport transport;

    private RecordCallback callback;

    private Object pendingLyric;

    public RecordPresenter(AudioSession audioSession) {
        // The constructor session has no listener; prepare replaces it before any recording.
        this.session = new SongSingSession(null, 1);
        this.audioSession = audioSession;
        this.controller = new AdaptiveDecodeController(audioSession, session);
        this.transport = new RecordTransport(audioSession, session);
    }

    public AudioSession getAudioSession() {
        return audioSession;
    }

    public void prepare() {
        // Returns without effect unless both halves are idle.
        if (!transport.isIdle() || !controller.isIdle()) {
            return;
        }
        // Each prepare makes a new session, so a setOffset call made earlier applies to the
        // discarded one.
        session = new SongSingSession(new SongSingListener() {

            private long maxPosition;

            @Override
            public void onError() {

            }

            @Override
            public void onProgress(long progress, long cdMS) {
                // This two-argument progress is treated as a seek request and handed to the
                // transport.
                transport.seekTo(progress, cdMS);
            }

            @Override
            public void onSeek(long position, long cd) {
                if (callback != null) {
                    callback.onProgress(position, cd);
                }
            }

            @Override
            public void onBufferChanged(int leadInMs) {
                // Negative lead-in values are ignored.
                if (leadInMs >= 0) {
                    transport.compensate(leadInMs);
                }
            }

            @Override
            public void onPlayChanged(boolean current) {
                if (!current) {
                    transport.stop();
                }
            }

            @Override
            public void onRecordingStarted(boolean started) {
                if (started) {
                    controller.start();
                } else {
                    if (callback != null) {
                        callback.onFinished();
                    }
                }
            }

            @Override
            public void onStop(boolean stopManual) {
                transport.stop();
                if (callback != null) {
                    callback.onStop(stopManual);
                }
            }

            @Override
            public void onProgress(long position) {
                // The record duration only grows; onDuration sets the maximum back to 0 so the
                // next tick sets it again.
                if (position > maxPosition) {
                    maxPosition = position;
                    audioSession.setRecordDuration(maxPosition);
                }

                if (callback != null) {
                    callback.onPosition(position);
                }
            }

            @Override
            public void onDuration(long position) {
                maxPosition = 0l;
                if (callback != null) {
                    callback.onSeek(position);
                }
            }
        }, 2);
        // Both halves must switch to the new session. The controller gets it first, then
        // transport.start stores its own copy and starts the recording threads.
        controller.setSession(session);
        transport.start(session);
    }

    public void seek(long pos) {
        // Only acts while playing or paused. The position is written before toSeek so that it is
        // already set when the new state is read.
        if (session.status == DecodeSession.Status.play || session.status == DecodeSession.Status.pause) {
            session.position = pos;
            session.status = DecodeSession.Status.toSeek;
        }
    }

    public boolean isPaused() {
        return transport.isPaused() && controller.isPaused();
    }

    public boolean isPlaying() {
        return transport.isPlaying() && controller.isPlaying();
    }

    public void pause() {
        pause(null);
    }

    public void pause(LyricLine lyric) {
        // A null lyric keeps any earlier pending lyric.
        if (lyric != null) {
            pendingLyric = lyric;
        }
        transport.pause();
        controller.pause();
    }

    public void resume() {
        // a pending lyric goes to the callback instead of resuming playback
        if (pendingLyric != null) {
            if (callback != null) {
                callback.onLyricResume(pendingLyric);
            }
            // The status stays paused here, so a second resume call resumes both halves.
            pendingLyric = null;
        } else {
            transport.resume();
            controller.resume();
        }
    }

    public void stop(boolean stopDec) {
        transport.stop();
        controller.stop(stopDec);

        // Frame pools are emptied only when the decoder is stopped too.
        if (stopDec) {
            AudioFramePool.getInstance().clear();
            FloatFramePool.getInstance().clear();
            System.gc();
        }
    }

    public void playOriginal() {
        audioSession.setPlayOrigin(true);
    }

    public void playAccompaniment() {
        audioSession.setPlayOrigin(false);
    }

    public boolean isOperaArias() {
        return audioSession.isOperaArias();
    }

    public void setPitch(int semitones) {
        audioSession.setSoundTouchKey(semitones);
    }

    public void setEffect(int reverbIndex) {
        audioSession.setReverbIndex(reverbIndex);
    }

    public void setOffset(int startOffsetMs) {
        session.startOffsetMs = startOffsetMs;
    }

    public boolean waitForStop() {
        // The controller is waited on only if the transport reached idle, so the whole wait can
        // take about 6 seconds.
        return transport.waitForIdle() && controller.waitForIdle();
    }

    public long getPosition() {
        // The position comes from recorded bytes, not from playback.
        return transport.getPosition();
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    public interface RecordCallback {
        void onProgress(long progress, long cd);

        void onStop(boolean stopManual);

        void onLyricResume(Object obj);

        void onFinished();

        void onPosition(long position);

        void onSeek(long seek);
    }
}
