/*
 * Base description of a 16-bit PCM stream: sample rate and channel count, plus conversions between
 * milliseconds and bytes that assume 2 bytes per sample.
 */
package com.midenix.songengine.session.bean;

import android.media.AudioFormat;

import java.io.Serializable;

public abstract class AbstractAudio implements Serializable {
    protected int sampleRate, channel;
    protected int audioFormat;
    protected int channelConfig;

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    /**
     * Any channel count other than 2, including 0, maps to mono. The result is also written into
     * channelConfig, which getOutputChannelConfig overwrites, so the field holds whichever getter
     * ran last.
     */
    public int getInputChannelConfig() {
        if (channel == 1) channelConfig = AudioFormat.CHANNEL_IN_MONO;
        else if (channel == 2) {
            channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        } else channelConfig = AudioFormat.CHANNEL_IN_MONO;
        return channelConfig;
    }


    public int getOutputChannelConfig() {
        if (channel == 1) channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        else if (channel == 2) {
            channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        } else channelConfig = AudioFormat.CHANNEL_OUT_MONO;

        return channelConfig;
    }

    /**
     * The sample count is truncated before the multiply, so the result is always a whole number of
     * frames. Example at 44100 Hz stereo: 1000 ms gives 44100 samples, times 2 bytes times 2
     * channels, which is 176400.
     */
    public long durationToBytes(long duration) {
        return (long) (this.sampleRate * (duration / 1000.0f)) * 2 * this.channel;
    }

    /**
     * Integer division rounds down: 176400 bytes at 44100 Hz stereo gives 1000. A sample rate or
     * channel count of 0 makes this throw ArithmeticException.
     */
    public long bytesToDuration(long bytes) {
        return bytes * 1000 / (this.sampleRate * 2 * this.channel);
    }

    public int getBytesPerFrame() {
        return channel * 2;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
