/*
 * Recorded voice track: a mono 44100 Hz 16-bit PCM stream together with the path of its raw file.
 */
package com.midenix.songengine.session.bean;

import android.media.AudioFormat;

public class Voice extends AbstractAudio {

    private String rawPath;

    public Voice() {
        this.sampleRate = 44100;
        this.channel = 1;
        this.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    }

    public String getRawPath() {
        return rawPath;
    }

    public void setRawPath(String rawPath) {
        this.rawPath = rawPath;
    }

}
