/*
 * Accompaniment or origin track: decoded stream defaults plus the compressed and raw file paths
 * and the duration.
 */
package com.midenix.songengine.session.bean;

import android.media.AudioFormat;

public class Music extends AbstractAudio {

    private String mp3Path;
    private String rawPath;
    private long duration;
    private String mime;

    /**
     * Defaults to 44100 Hz, stereo, 16-bit PCM, which matches the 2-bytes-per-sample arithmetic in
     * AbstractAudio.
     */
    public Music() {
        this.sampleRate = 44100;
        this.channel = 2;
        this.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    }

    public String getMp3Path() {
        return mp3Path;
    }

    public void setMp3Path(String mp3Path) {
        this.mp3Path = mp3Path;
    }

    public String getRawPath() {
        return rawPath;
    }

    public void setRawPath(String rawPath) {
        this.rawPath = rawPath;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
