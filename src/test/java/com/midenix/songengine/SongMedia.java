package com.midenix.songengine;

import android.media.MediaFormat;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Feeds the device stand-ins of Robolectric: an "mp3" whose track the extractor serves as PCM
 * through a pass-through decoder, and a microphone that hears a tone in real time.
 */
public final class SongMedia {

    public static final String MP3 = "audio/mpeg";

    private SongMedia() {
    }

    /**
     * Stereo 16-bit samples of a sine of the given frequency and peak, little-endian.
     */
    public static byte[] tone(int frames, int channels, double hz, double peak) {
        byte[] pcm = new byte[frames * channels * 2];
        for (int i = 0; i < frames; i++) {
            short s = (short) Math.round(peak * 32767 * Math.sin(2 * Math.PI * hz * i / 44100));
            for (int c = 0; c < channels; c++) {
                int at = (i * channels + c) * 2;
                pcm[at] = (byte) s;
                pcm[at + 1] = (byte) (s >> 8);
            }
        }
        return pcm;
    }

    /**
     * Registers a track for the file (which is also written, so that existence checks pass) and
     * a decoder that hands its samples on unchanged.
     */
    public static File accompaniment(File dir, String name, byte[] pcm) throws IOException {
        return accompaniment(dir, name, pcm, 44100, 2);
    }

    public static File accompaniment(File dir, String name, byte[] pcm, int rate, int channels) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        MediaFormat format = MediaFormat.createAudioFormat(MP3, rate, channels);
        format.setLong(MediaFormat.KEY_DURATION, pcm.length / (2 * channels) * 1000000L / rate);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), format, pcm);
        ShadowMediaCodec.addDecoder(MP3, new ShadowMediaCodec.CodecConfig(8192, 8192,
                (in, out) -> out.put(in)));
        return file;
    }

    /**
     * A microphone that returns the tone at the pace a real one would.
     */
    public static void microphone(double hz) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long frame;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int frames = size / 2;
                for (int i = 0; i < frames; i++, frame++) {
                    short s = (short) Math.round(16000 * Math.sin(2 * Math.PI * hz * frame / 44100));
                    data[offset + 2 * i] = (byte) s;
                    data[offset + 2 * i + 1] = (byte) (s >> 8);
                }
                try {
                    Thread.sleep(frames * 1000L / 44100);
                } catch (InterruptedException e) {
                    return 0;
                }
                return frames * 2;
            }
        });
    }
}
