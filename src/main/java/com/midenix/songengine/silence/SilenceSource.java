/*
 * Generates silent PCM frames on a microsecond clock. The constructor derives the frame length and
 * fills one zeroed template frame, which nextFrame copies into each pooled frame it returns. close
 * recycles the template, so nextFrame must not be called after close.
 */
package com.midenix.songengine.silence;

import com.midenix.songengine.factory.AudioFramePool;
import com.midenix.songengine.session.bean.AbstractFrame;
import com.midenix.songengine.session.bean.ByteFrame;
import com.midenix.songengine.session.bean.Music;
import com.midenix.songengine.source.TimedAudioSource;

public class SilenceSource implements TimedAudioSource {

    private Music music;

    private int userType;

    private int frameBytes;

    private long position;

    private int stepUs;

    private long endTime;
    private long defaultEndTime = 10 * 60 * 1000 * 1000;

    private ByteFrame silentFrame;

    public SilenceSource(Music music, int decodeBufferSize, int userType) {
        this.music = music;
        this.userType = userType;
        // The division happens first: a decodeBufferSize of 4096 gives 2 × 10000 = 20000 µs per
        // frame, and any value below 2048 gives 0.
        stepUs = decodeBufferSize / 2048 * 10000;
        frameBytes = (int) music.durationToBytes(stepUs / 1000);
        // Overwrites the music duration with defaultEndTime, ten minutes in microseconds.
        music.setDuration(defaultEndTime);
        silentFrame = (ByteFrame) AudioFramePool.getInstance().obtain(frameBytes, userType);
        for (int i = 0; i < frameBytes; i++) {
            silentFrame.pcmData[i] = 0;
        }
    }

    @Override
    public void setEndTime(long endTimeInMillis) {
        endTime = endTimeInMillis * 1000;
    }

    @Override
    public void setStartTime(long startTimeInMillis) {
        position = startTimeInMillis * 1000;
    }

    @Override
    public long getPosition() {
        return position / 1000;
    }

    @Override
    public void seek(long byteOffset) {
        setStartTime(music.bytesToDuration(byteOffset));
    }

    @Override
    public long toTime(long byteOffset) {
        return music.bytesToDuration(byteOffset);
    }

    @Override
    public long toByteOffset(long millis) {
        return music.durationToBytes(millis);
    }

    @Override
    public boolean open(String resource) {
        position = 0;
        return true;
    }

    @Override
    public ByteFrame nextFrame() {
        // position advances before the end check. With a 1000 ms end time and 20000 µs steps, the
        // last frame is at 980000 µs and 49 frames are returned.
        position += stepUs;

        //到达结束时间（未设置时为默认结束时间）后返回null
        if (position >= (endTime > 0 ? endTime : defaultEndTime)) {
            return null;
        }
        ByteFrame frame = (ByteFrame) AudioFramePool.getInstance().obtain(frameBytes, userType);
        frame.type = AbstractFrame.Type.frame;
        System.arraycopy(silentFrame.pcmData, 0, frame.pcmData, 0, silentFrame.index);
        return frame;
    }

    @Override
    public void close() {
        AudioFramePool.getInstance().recycle(silentFrame);
        silentFrame = null;
    }

    public int getFrameBytes() {
        return frameBytes;
    }
}
