/*
 * Runs the mix presenter end to end under Robolectric: each test writes a one-second raw take,
 * sets effects and volumes on the session, starts an encode or a preview and blocks on the
 * listener's latch, then requires the presenter to go idle. The encoder registered before each
 * encode copies its input unchanged, so the work file holds the mixed PCM behind ADTS headers and
 * the tests measure tone amplitudes in it directly.
 */
package com.midenix.songengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.midenix.songengine.presenter.mix.AudioMixPresenter;
import com.midenix.songengine.presenter.queue.callback.MixCallback;
import com.midenix.songengine.session.AudioSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class MixTest {

    /**
     * Payload bytes of each frame the encode test expects in the work file.
     */
    private static final int PACKET = 32768;

    /**
     * A recorded take: one second of music at 440 Hz and of voice at 220 Hz, as raw PCM.
     */
    private static AudioSession take(String name) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File music = new File(dir, name + ".raw");
        File voice = new File(dir, name + "-voice.raw");
        // Music is 44100 stereo frames (176400 bytes) and voice 44100 mono frames, one second
        // each, which matches the 1000 ms record duration set below.
        try (FileOutputStream out = new FileOutputStream(music)) {
            out.write(SongMedia.tone(44100, 2, 440, 0.5));
        }
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(SongMedia.tone(44100, 1, 220, 0.5));
        }
        AudioSession session = new AudioSession();
        session.getMusic().setRawPath(music.getPath());
        session.getVoice().setRawPath(voice.getPath());
        session.setRecordDuration(1000);
        session.setWorkFilePath(new File(dir, name + ".aac").getPath());
        // the parameters are process-wide: the record screen starts each session at key 0
        session.setSoundTouchKey(0);
        return session;
    }

    /**
     * Amplitude of the given frequency in the left channel of 16-bit stereo PCM.
     */
    private static double amplitude(byte[] pcm, int offset, int frames, double hz) {
        double sin = 0, cos = 0;
        // This is a single-bin Fourier sum: for a tone of peak A over many whole cycles, 2·|sum| /
        // frames comes to about A.
        for (int i = 0; i < frames; i++) {
            int at = offset + i * 4;
            // Frames are 4 bytes with the left sample first; the low byte is masked and the high
            // byte keeps its sign, giving the signed little-endian sample scaled to -1..1.
            double x = (short) ((pcm[at] & 0xff) | (pcm[at + 1] << 8)) / 32768.0;
            sin += x * Math.sin(2 * Math.PI * hz * i / 44100);
            cos += x * Math.cos(2 * Math.PI * hz * i / 44100);
        }
        return 2 * Math.hypot(sin, cos) / frames;
    }

    /**
     * Finish, stop and error each release the latch; on error success stays false, and the -1
     * starting values fail the later checks if nothing is ever reported.
     */
    private static class Listener implements MixCallback {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicLong progress = new AtomicLong(-1);
        volatile long duration = -1;
        volatile boolean success;

        public void onFinished(boolean byManual) { success = byManual; done.countDown(); }
        public void onStop(boolean completed) { success = completed; done.countDown(); }
        public void onDuration(long timeMills) { duration = timeMills; }
        public void onError() { done.countDown(); }
        public void onProgress(long timeMills) { progress.set(timeMills); }
    }

    @Test
    public void encodesATakeWithAPresetAndVolumes() throws Exception {
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(102400, 102400,
                (in, out) -> out.put(in)));
        AudioSession session = take("encode");
        session.setReverbEnable(true);
        session.setReverbIndex(1);
        session.setMusicVolume(50);
        session.setVoiceVolume(80);

        AudioMixPresenter presenter = new AudioMixPresenter(session);
        Listener listener = new Listener();
        presenter.setListener(listener);
        presenter.encode(session);

        assertTrue(listener.done.await(30, TimeUnit.SECONDS));
        assertTrue(presenter.waitIdle());
        assertTrue(listener.success);
        assertEquals(1000, listener.duration);
        assertTrue(listener.progress.get() > 800);

        // six 32768-byte frames of mix (the last one padded), each behind a 7-byte ADTS header
        byte[] aac = Files.readAllBytes(new File(session.getWorkFilePath()).toPath());
        // 176400 bytes of stereo mix need six frames, since five hold only 163840: 6 × 32775 =
        // 196650.
        assertEquals(6 * (PACKET + 7), aac.length);
        assertEquals((byte) 0xFF, aac[0]);
        assertEquals((byte) 0xF9, aac[1]);
        // Skips the first frame with its header and then the second header, so measuring starts at
        // the second frame's PCM, PACKET / 4 stereo frames long.
        int second = PACKET + 7 + 7;
        // The music peak of 0.5 at volume 50 reads 0.25; the reverberated voice is held only to a
        // range.
        assertEquals(0.25, amplitude(aac, second, PACKET / 4, 440), 0.02);
        double voice = amplitude(aac, second, PACKET / 4, 220);
        assertTrue("voice " + voice, voice > 0.3 && voice < 0.6);
    }

    @Test
    public void anOperaTakeMixesTheVoiceOverSilence() throws Exception {
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(102400, 102400,
                (in, out) -> out.put(in)));
        AudioSession session = take("opera");
        session.setOperaArias(true);
        session.setReverbEnable(true);
        session.setReverbIndex(8);
        session.setMusicVolume(100);
        session.setVoiceVolume(100);

        AudioMixPresenter presenter = new AudioMixPresenter(session);
        Listener listener = new Listener();
        presenter.setListener(listener);
        presenter.encode(session);

        assertTrue(listener.done.await(30, TimeUnit.SECONDS));
        assertTrue(presenter.waitIdle());
        assertTrue(listener.success);
        byte[] aac = Files.readAllBytes(new File(session.getWorkFilePath()).toPath());
        // no accompaniment is read, only the voice sounds; silence comes in 160 ms frames
        int frame = 28224;
        int second = frame + 7 + 7;
        assertTrue(amplitude(aac, second, frame / 4, 440) < 0.01);
        assertTrue(amplitude(aac, second, frame / 4, 220) > 0.3);
    }

    @Test
    public void playsAPreviewToItsEnd() throws Exception {
        AudioSession session = take("preview");
        AudioMixPresenter presenter = new AudioMixPresenter(session);
        Listener listener = new Listener();
        presenter.setListener(listener);
        presenter.play();

        assertTrue(listener.done.await(30, TimeUnit.SECONDS));
        assertTrue(presenter.waitIdle());
        assertTrue(listener.success);
        assertEquals(1000, listener.duration);
        assertTrue(listener.progress.get() > 900);
    }
}
