/*
 * Runs the recording side of a sing session through SongSingSession.recordStatus. start sets play
 * and launches a MicRecordTask and a RecordFileWriter on their own threads, both given the same
 * session. The other methods write requested states such as toSeek, toPause, pauseBack and stop,
 * which this class never clears, and compensate queues a marker on recordQueue. The query methods
 * read recordStatus and writtenBytes back.
 */
package com.midenix.songengine.presenter.record;

import com.midenix.songengine.presenter.record.task.MicRecordTask;
import com.midenix.songengine.presenter.record.task.RecordFileWriter;
import com.midenix.songengine.presenter.record.session.SongSingSession;
import com.midenix.songengine.session.AudioSession;
import com.midenix.songengine.session.bean.AbstractFrame;
import com.midenix.songengine.session.bean.ByteFrame;
import com.midenix.songengine.utils.LogUtils;

public class RecordTransport {

    private final String tag = RecordTransport.class.getSimpleName();

    /**
     * Set by the constructor and replaced on every start, so isIdle reads the constructor session
     * until the first start.
     */
    private SongSingSession session;

    private AudioSession audioSession;

    private MicRecordTask recordTask;

    public RecordTransport(AudioSession audioSession, SongSingSession songSingSession) {
        this.audioSession = audioSession;
        this.session = songSingSession;
    }

    public boolean isIdle() {
        return session.recordStatus == SongSingSession.RecordStatus.idle;
    }

    public void seekTo(long seekTimeMs, long cdMS) {
        LogUtils.debug(tag, "seekTo1: " + session.recordStatus);
        // No seek is recorded while idle or stopping.
        if (session.recordStatus == SongSingSession.RecordStatus.idle || session.recordStatus == SongSingSession.RecordStatus.stop) {
            return;
        }
        // Both times are converted from ms to an index by the voice. skipBytes is truncated to
        // int. toSeek is set last, so both indexes are in place before the state changes.
        session.seekByteOffset = audioSession.getVoice().durationToBytes(seekTimeMs);

        session.skipBytes = (int) audioSession.getVoice().durationToBytes(cdMS);

        LogUtils.debug(tag, "seekTo seekTimeMs: " + seekTimeMs + ", cdMs: " + cdMS);
        session.recordStatus = SongSingSession.RecordStatus.toSeek;
        LogUtils.debug(tag, "seekTo2: " + session.recordStatus);
    }

    public boolean isPaused() {
        return session.recordStatus == SongSingSession.RecordStatus.pause;
    }

    public boolean isPlaying() {
        return session.recordStatus == SongSingSession.RecordStatus.play;
    }

    public long getPosition() {
        // The position is writtenBytes converted back to ms.
        return audioSession.getVoice().bytesToDuration(session.writtenBytes);
    }

    public void compensate(int leadInMs) {
        // The marker frame carries only the compensate type. skipBytes is set from leadInMs
        // in ms before the frame is queued.
        ByteFrame byteFrame = new ByteFrame();
        byteFrame.type = AbstractFrame.Type.compensate;
        // Unlike seekTo, this does not check recordStatus.
        session.skipBytes = (int) audioSession.getVoice().durationToBytes(leadInMs);
        session.recordQueue.put(byteFrame);
        // 保存补偿
    }

    public void stop() {
        LogUtils.debug(tag, "stop1: " + session.recordStatus);
        if (session.recordStatus != SongSingSession.RecordStatus.idle) {
            // Any non-idle state, including toSeek and toPause, becomes stop.
            session.recordStatus = SongSingSession.RecordStatus.stop;
            LogUtils.debug(tag, "stop2: " + session.recordStatus);
        }
    }

    public void pause() {
        LogUtils.debug(tag, "pause1: " + session.recordStatus);
        // Only play moves to toPause. A resume called while the status is still toPause does
        // nothing, because resume needs pause.
        if (session.recordStatus == SongSingSession.RecordStatus.play) {
            session.recordStatus = SongSingSession.RecordStatus.toPause;
            LogUtils.debug(tag, "pause2: " + session.recordStatus);
        }
    }

    public void resume() {
        LogUtils.debug(tag, "continueRecord1: " + session.recordStatus);
        if (session.recordStatus == SongSingSession.RecordStatus.pause) {
            session.recordStatus = SongSingSession.RecordStatus.pauseBack;
            LogUtils.debug(tag, "continueRecord2: " + session.recordStatus);
        }
    }

    public boolean start(SongSingSession songSingSession) {
        LogUtils.debug(tag, "start1: " + songSingSession.recordStatus);
        // The session is replaced before the idle check, so even a refused start switches this
        // object to the new session.
        this.session = songSingSession;
        if (session.recordStatus != SongSingSession.RecordStatus.idle) {
            return false;
        }
        session.recordStatus = SongSingSession.RecordStatus.play;
        LogUtils.debug(tag, "start2: " + session.recordStatus);


        // Recording and file writing run on two unnamed threads; the writer gets the voice's raw
        // path and the same session.
        recordTask = new MicRecordTask(audioSession, session);
        new Thread(recordTask).start();
        new Thread(new RecordFileWriter(audioSession.getVoice().getRawPath(), session)).start();
        return true;
    }

    public boolean waitForIdle() {
        // Polls every 10 ms for up to 300 polls, about 3 seconds, then returns false.
        int retry = 0;
        while (session.recordStatus != SongSingSession.RecordStatus.idle) {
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
}
