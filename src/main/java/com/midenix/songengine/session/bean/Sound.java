/*
 * Output stream description with 44100 Hz, stereo, 16-bit PCM defaults.
 */
package com.midenix.songengine.session.bean;

import android.media.AudioFormat;

public class Sound extends AbstractAudio {
    public Sound() {
        this.sampleRate = 44100;
        this.channel = 2;
        this.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    }
}
