package com.midenix.songengine.presenter.record.task;

import com.midenix.songengine.presenter.record.session.SongSingSession;
import com.midenix.songengine.processor.AudioBgProcessor;
import com.midenix.songengine.session.AudioSession;
import com.midenix.songengine.session.DecodeSession;
import com.midenix.songengine.session.bean.AbstractFrame;
import com.midenix.songengine.session.bean.ByteFrame;

/**
 * Producer thread: prepares the decoders and the effect processor, then pushes processed song
 * frames into songSession.frameQueue until the status is stop or the song runs out.
 */
public class SongSingPlayTask implements Runnable {
    private AudioSession audioSession;
    private SongSingSession songSession;
    private SongDecodeManager decodeManager = new SongDecodeManager();
    private AudioBgProcessor bgProcessor;

    public SongSingPlayTask(AudioSession audioSession, SongSingSession songSession) {
        this.audioSession = audioSession;
        this.songSession = songSession;
    }

    @Override
    public void run() {
        // init decode session
        if (decodeManager.prepare(audioSession, songSession)) {
        } else {
            if (songSession.callback != null) {
                songSession.callback.onPlayChanged(false);
            }
            // When prepare fails, the status goes back to idle and run returns before pumpFrames,
            // so no frame is queued, not even a terminal one.
            songSession.status = DecodeSession.Status.idle;
            return;
        }
        // init effect session
        bgProcessor = new AudioBgProcessor();
        // On init failure run returns before pumpFrames, so no terminal frame is queued for the
        // consumer.
        if (!bgProcessor.init()) {
            decodeManager.releaseDecoders();
            if (songSession.callback != null) {
                songSession.callback.onPlayChanged(false);
            }
            songSession.status = DecodeSession.Status.idle;
            return;
        }
        bgProcessor.updateParams(audioSession.getSettings().getParams(17));

        // start the thread that records the first playback time
        Thread t = new Thread(new FirstFrameTimeTask(audioSession, songSession));
        // Max priority keeps the gap between the real first playback and the recorded start time
        // as small as the scheduler allows.
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();

        // notify duration
        if (songSession.callback != null) {
            // The value is divided by 1000 before reporting, e.g. 215000000 becomes 215000.
            songSession.callback.onDuration(audioSession.getMusic().getDuration() / 1000L);
        }

        // silent lead-in window before the start offset
        decodeManager.resetWindow(songSession.startOffsetMs);
        if (songSession.callback != null) {
            songSession.callback.onBufferChanged(decodeManager.getWindowMs());
        }

        // push frame
        pumpFrames(audioSession, songSession);
    }

    /**
     * Other threads change songSession.status, and this loop reacts on each pass. It ends on stop
     * or idle, when the decoder returns null, or on an exception.
     */
    private void pumpFrames(AudioSession audioSession, SongSingSession songSession) {
        boolean isRunning = true;
        boolean isCompleted = false;
        try {
            while (isRunning) {
                switch (songSession.status) {
                    case pause:
                        try {
                            // While paused it polls every 10 ms instead of blocking, so a status
                            // change is seen within about 10 ms.
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    case idle:
                    case stop:
                        isRunning = false;
                        break;
                    case play:
                        ByteFrame frame = decodeManager.nextFrame(audioSession, songSession);
                        if (frame == null) {
                            isRunning = false;
                            isCompleted = true;
                            break;
                        } else {
                            // 增加帧位置
                            frame.timestamp = decodeManager.getPositionMs();
                        }
                        // if has new params
                        if (audioSession.getSettings().isChanged(17)) {
                            // Parameter changes are checked for every frame, so they apply from
                            // the next processed frame. The changed flag is cleared before they
                            // are read, so a later change is applied on the next frame.
                            audioSession.getSettings().clearChanged(17);
                            bgProcessor.updateParams(audioSession.getSettings().getParams(17));
                        }
                        // process
                        bgProcessor.process(frame.pcmData, frame.index, null, 0);
                        bgProcessor.readBytes(frame.pcmData, frame.index);
                        songSession.frameQueue.put(frame);
                        break;
                    case toSeek:
                        if (audioSession.getDelayDebugBean().isTimingReady()) {
                            // position is scaled by 1000 and the target moves back 4000000 in the
                            // same unit. SongDecodeManager.seek divides by 1000 again, e.g.
                            // position 30000 gives 30000000 - 4000000 = 26000000, or 26000 ms.
                            decodeManager.seek(songSession.position * 1000L, 4000000L);
                            if (songSession.callback != null) {
                                // The countdown target is the playhead plus the configured delay
                                // plus the 4000 ms lead-in.
                                songSession.callback.onProgress(decodeManager.getPlayheadMs() + audioSession.getDelayDebugBean().getRealDelay() + 4000L,
                                        4000L);
                            }
                        }
                        // The status returns to play whether or not a seek ran, unless another
                        // status was set meanwhile, so each toSeek request is handled once.
                        if (songSession.status == DecodeSession.Status.toSeek) {
                            songSession.status = DecodeSession.Status.play;
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Exactly one terminal frame is queued: complete when the decoder ran dry, otherwise
            // stop. On stop the queued frames are discarded first, so the consumer plays no stale
            // audio.
            ByteFrame frame = new ByteFrame();
            if (isCompleted) {
                frame.type = AbstractFrame.Type.complete;
            } else {
                frame.type = AbstractFrame.Type.stop;
                songSession.frameQueue.clear();
            }
            songSession.frameQueue.put(frame);
            decodeManager.releaseDecoders();
            if (bgProcessor != null)
                bgProcessor.destroy();
        }
    }
}
