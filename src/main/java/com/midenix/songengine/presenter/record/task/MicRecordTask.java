/*
 * Runs on its own thread as the producer side of the recording pipeline. run() calls recordAudio,
 * which opens an AudioRecord on the microphone and loops while songSession.recordStatus is neither
 * idle nor stop. Each pass switches on that status, which other threads set. The transitional
 * states toSeek, toPause and pauseBack perform their mic action once and then move the status on
 * to play or pause. Captured buffers go onto recordQueue as pooled ByteFrames, together with the
 * seek and compensate marker frames that RecordFileWriter acts on. Timings of the first read are
 * written to the session's delay debug bean.
 */
package com.midenix.songengine.presenter.record.task;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.midenix.songengine.factory.AudioFramePool;
import com.midenix.songengine.factory.debugger.FrameFactoryMemoryDebugger;
import com.midenix.songengine.presenter.record.session.SongSingSession;
import com.midenix.songengine.session.AudioSession;
import com.midenix.songengine.session.bean.AbstractFrame;
import com.midenix.songengine.session.bean.ByteFrame;
import com.midenix.songengine.utils.LogUtils;

/**
 * Captures microphone PCM into songSession.recordQueue, driven by songSession.recordStatus. Every exit
 * path ends with a stop frame, so RecordFileWriter can leave its loop.
 */
public class MicRecordTask implements Runnable {
    private final String tag = MicRecordTask.class.getSimpleName();
    private AudioSession audioSession;
    private SongSingSession songSession;

    /**
     * Built by initMic, then released and set to null by stopMic. Pausing tears the recorder down
     * and builds a fresh one rather than stopping it in place.
     */
    private AudioRecord audioRecord = null;

    public MicRecordTask(AudioSession audioSession, SongSingSession songSession) {
        this.audioSession = audioSession;
        this.songSession = songSession;
    }

    @Override
    public void run() {
        // recordAudio catches its own exceptions, so this catch only sees what escapes it, such as
        // a failure inside its finally block.
        try {
            recordAudio(audioSession);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true unless a read fails. A recorder that never reaches the recording state still
     * returns true, after reporting onRecordingStarted(false).
     */
    private boolean recordAudio(AudioSession audioSession) {
        boolean isCompleted = true;
        // set params
        int channelConfig = audioSession.getVoice().getInputChannelConfig();
        int audioFormat = audioSession.getVoice().getAudioFormat();
        // The platform's minimum buffer size is used both to build the recorder and as the size of
        // each pooled frame, so one read fills at most one frame.
        int bufferSize = AudioRecord.getMinBufferSize(audioSession.getVoice().getSampleRate(), channelConfig, audioFormat);
        try {
            // init mic
            initMic(audioSession.getVoice().getSampleRate(), channelConfig, audioFormat, bufferSize);
            startRecording();
            // When the recorder state identifier is not Recording, do not read data
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                songSession.callback.onRecordingStarted(false);
                return isCompleted;
            }
            songSession.callback.onRecordingStarted(true);
            boolean firstRun = true;
            audioSession.getDelayDebugBean().setVoiceStartTime(System.currentTimeMillis());
            // recordStatus is changed by other threads. RecordFileWriter sets it to idle when it
            // finishes, and that also ends this loop.
            while (songSession.recordStatus != SongSingSession.RecordStatus.idle
                    && songSession.recordStatus != SongSingSession.RecordStatus.stop) {
                switch (songSession.recordStatus) {
                    // While paused, the loop polls every 10 ms. The recorder rebuilt by toPause
                    // sits initialized but not recording.
                    case pause:
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    case play:
                        ByteFrame recordFrame = (ByteFrame) AudioFramePool.getInstance()
                                .obtain(bufferSize, FrameFactoryMemoryDebugger.USER.RecordRunnable.ordinal());
                        // A result of zero or a negative error code takes the else branch and ends
                        // capture.
                        int readSize = audioRecord.read(recordFrame.pcmData, 0, bufferSize);
                        if (readSize > 0) {
                            // index is the count of valid bytes in pcmData, and the writer uses it
                            // as the write length.
                            recordFrame.index = readSize;
                            if (firstRun) {
                                // duration of one buffer in ms
                                int bufferDurationMs = bufferSize / audioSession.getVoice().getBytesPerFrame() * 1000
                                        / audioSession.getVoice().getSampleRate();
                                audioSession.getDelayDebugBean().setVoiceBufferTime(bufferDurationMs);
                                audioSession.getDelayDebugBean().setVoiceFirstFrameTime(System.currentTimeMillis());
                                firstRun = false;
                            }
                            // Putting the frame on the queue hands the pooled frame to the writer,
                            // which recycles it after writing.
                            songSession.recordQueue.put(recordFrame);
                        } else {
                            // 读取数据失败, 则退出录音
                            songSession.recordStatus = SongSingSession.RecordStatus.stop;
                            LogUtils.debug(tag, "play: " + songSession.recordStatus);
                            // This false value is returned once the finally block has queued the
                            // stop frame.
                            isCompleted = false;
                        }
                        break;
                    case toSeek:
                        // After restarting the mic, the seek marker must come before the
                        // compensate marker. The writer first moves its file position, then skips
                        // skipBytes bytes of the frames that follow.
                        startRecording();
                        ByteFrame seekFrame = new ByteFrame();
                        seekFrame.type = AbstractFrame.Type.seek;
                        songSession.recordQueue.put(seekFrame);
                        ByteFrame compensateFrame = new ByteFrame();
                        compensateFrame.type = AbstractFrame.Type.compensate;
                        songSession.recordQueue.put(compensateFrame);
                        songSession.recordStatus = SongSingSession.RecordStatus.play;
                        LogUtils.debug(tag, "toSeek: " + songSession.recordStatus);
                        break;
                    case toPause:
                        // stop record
                        stopMic();
                        // A fresh, unstarted recorder is built right after the release, so
                        // pauseBack or a later toSeek only has to call startRecording to resume
                        // capture.
                        initMic(audioSession.getVoice().getSampleRate(), channelConfig, audioFormat, bufferSize);
                        songSession.recordStatus = SongSingSession.RecordStatus.pause;
                        LogUtils.debug(tag, "toPause: " + songSession.recordStatus);
                        break;
                    case pauseBack:
                        // startRecording does nothing when the recorder is already recording, so
                        // resuming and seeking can both call it without a state check.
                        startRecording();
                        songSession.recordStatus = SongSingSession.RecordStatus.play;
                        LogUtils.debug(tag, "pauseBack: " + songSession.recordStatus);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // stopMic runs before the stop frame is queued, so the recorder is also released on
            // the early-return path and after an exception.
            stopMic();
            ByteFrame frame = new ByteFrame();
            frame.type = AbstractFrame.Type.stop;
            songSession.recordQueue.put(frame);
        }
        return isCompleted;
    }

    private void stopMic() {
        if (audioRecord != null) {
            // stop is called only on an initialized recorder, but release always runs. Setting the
            // field to null makes a second stopMic call do nothing.
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.stop();
            }
            audioRecord.release(); // 释放资源
            audioRecord = null;
            LogUtils.debug(tag, "stopMic");
        }
    }

    /**
     * Assigns a new AudioRecord over the field, so callers release any existing recorder with
     * stopMic first, as toPause does.
     */
    private void initMic(int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes) {
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelConfig, audioFormat,
                bufferSizeInBytes);
        audioRecord.getChannelCount();
        LogUtils.debug(tag, "initMic");
    }

    private void startRecording() {
        // Skips silently when there is no recorder or it did not initialize, and does not restart
        // one that is already recording.
        if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.startRecording();
                LogUtils.debug(tag, "startRecording");
            } else {
                LogUtils.debug(tag, "no need to startRecording");
            }
        }
    }
}
