/*
 * Controls the playback half of a sing session through its shared status field. start marks it
 * play and launches a SongSingPlayTask on a max-priority thread. It does so either at once or from
 * the callbacks of a PcmConvertTask, which is created on the first start only. pause, resume and
 * stop change the status under fixed rules, and the query methods read it back.
 */
package com.midenix.songengine.presenter.record;

import com.midenix.songengine.presenter.record.task.SongSingPlayTask;
import com.midenix.songengine.presenter.record.music.pcm.PcmConvertTask;
import com.midenix.songengine.presenter.record.session.SongSingSession;
import com.midenix.songengine.presenter.record.session.callback.SongSingListener;
import com.midenix.songengine.session.AudioSession;
import com.midenix.songengine.session.DecodeSession;

public class AdaptiveDecodeController {

    private final String tag = AdaptiveDecodeController.class.getSimpleName();

    private SongSingSession session;

    private AudioSession audioSession;

    private PcmConvertTask pcmConverter;

    public AdaptiveDecodeController(AudioSession audioSession, SongSingSession songSingSession) {
        this.audioSession = audioSession;
        this.session = songSingSession;
    }

    /**
     * Must be called when the session is replaced, since start and the status methods act on this
     * field.
     */
    public void setSession(SongSingSession session) {
        this.session = session;
    }

    public void start() {
        session.status = DecodeSession.Status.play;

        // A converter from an earlier start is not run again, so repeated starts go straight to
        // playback.
        if (audioSession.isOperaArias() || pcmConverter != null) {
            Thread decodeThread = new Thread(new SongSingPlayTask(audioSession, session), "adap_decode");
            decodeThread.setPriority(Thread.MAX_PRIORITY);
            decodeThread.start();

        } else {
            pcmConverter = new PcmConvertTask(audioSession, new PcmConvertTask.Callback() {
                @Override
                public void onStart() {
                    // Playback begins as soon as conversion reports a start, without waiting for
                    // it to finish.
                    Thread decodeThread = new Thread(new SongSingPlayTask(audioSession, session), "adap_decode");
                    decodeThread.setPriority(Thread.MAX_PRIORITY);
                    decodeThread.start();
                }

                @Override
                public void onError(String err) {
                    // A failed conversion reports play off and returns the status to idle.
                    if (session.callback != null) {
                        ((SongSingListener)session.callback).onPlayChanged(false);
                    }
                    session.status = DecodeSession.Status.idle;
                }

                @Override
                public void onDone() {
                    Thread decodeThread = new Thread(new SongSingPlayTask(audioSession, session), "adap_decode");
                    decodeThread.setPriority(Thread.MAX_PRIORITY);
                    decodeThread.start();
                }

            });
            new Thread(pcmConverter).start();
        }
    }

    public void stop(boolean stopDecoder) {
        // An idle session stays idle; any other state becomes stop.
        if (session.status != DecodeSession.Status.idle) {
            session.status = DecodeSession.Status.stop;
        }
        if (stopDecoder && pcmConverter != null) {
            pcmConverter.requestStop();
        }

    }

    public void pause() {
        if (session.status == DecodeSession.Status.play) {
            session.status = DecodeSession.Status.pause;
        }
    }

    public void resume() {
        if (session.status == DecodeSession.Status.pause) {
            session.status = DecodeSession.Status.play;
        }
    }

    public boolean isPaused() {
        return session.status == DecodeSession.Status.pause;
    }

    public boolean isPlaying() {
        return session.status == DecodeSession.Status.play;
    }

    /**
     * Polls every 10 ms and gives up after 300 polls, about 3 seconds, by returning false; an
     * interrupt is only logged.
     */
    public boolean waitForIdle() {
        int retry = 0;
        while (session.status != DecodeSession.Status.idle) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (++retry > 300) {
                return false;
            }
        }
        return true;
    }

    public boolean isIdle() {
        return session.status == DecodeSession.Status.idle;
    }
}
