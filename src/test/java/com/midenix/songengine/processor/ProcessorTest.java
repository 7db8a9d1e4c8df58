/*
 * Each test builds a processor, sets parameters as a map from integer keys to float arrays, runs
 * blocks through process and checks levels, timing or zero crossings of the output before destroy.
 * Inputs are 16-bit PCM from SongMedia.tone or float impulses, at 44100 Hz.
 */
package com.midenix.songengine.processor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.midenix.songengine.SongMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * The native processors compute what their parameter vectors say.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessorTest {

    /**
     * Pairs up alternating keys and values. Each key must be an Integer and the argument count
     * must be even, or the cast or the index fails.
     */
    private static HashMap<Integer, Object> params(Object... keyValues) {
        HashMap<Integer, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((Integer) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static float peak(float[] x, int from, int step) {
        float max = 0;
        for (int i = from; i < x.length; i += step) {
            max = Math.max(max, Math.abs(x[i]));
        }
        return max;
    }

    /**
     * Peak of a mono tone through the voice chain, measured after the filters settle.
     */
    private static float micPeak(HashMap<Integer, Object> p, double hz) {
        // 8820 mono samples are 0.2 s of tone. The peak is read only from the last 4410 samples
        // (0.1 s), which leaves out the filters' start-up transient.
        AudioMicProcessor mic = new AudioMicProcessor();
        assertTrue(mic.init());
        mic.updateParams(p);
        byte[] in = SongMedia.tone(8820, 1, hz, 0.5);
        float[] out = new float[8820];
        assertEquals(8820, mic.process(in, in.length, out, out.length));
        mic.destroy();
        float[] tail = new float[4410];
        System.arraycopy(out, 4410, tail, 0, 4410);
        return peak(tail, 0, 1);
    }

    @Test
    public void volumesScaleAndTheStagesMixVoiceAndMusic() {
        // A tone with a 0.5 peak at volume 50 comes out at 0.25.
        assertEquals(0.25f, micPeak(params(0, new float[]{50}), 1000), 0.002f);

        // dry voice at 50 % plus reverb and echo at 200 %, into the reverb frame
        AudioVolMixProcessor volMix = new AudioVolMixProcessor();
        assertTrue(volMix.init());
        volMix.updateParams(params(0, new float[]{50}, 1, new float[]{200}));
        float[] io = {0.1f, 0.2f, 0, 0};
        // io holds the reverb frame; it and the echo frame are scaled to 200 %, and the mono voice
        // at 50 % is added to both channels. For example, io[0] = 0.1·2 + 0.05·2 + 0.4·0.5 = 0.5
        // and io[2] = 0 + 0.1·2 + 0.2·0.5 = 0.3.
        volMix.process(new float[]{0.4f, 0.2f}, 2, io, 4, new float[]{0.05f, 0, 0.1f, 0}, 4);
        volMix.destroy();
        assertArrayEquals(new float[]{0.5f, 0.6f, 0.3f, 0.1f}, io, 1e-6f);

        // music and voice summed to 16-bit PCM, clipped at full scale
        AudioOutProcessor out = new AudioOutProcessor();
        assertTrue(out.init());
        byte[] pcm = new byte[4];
        // Each output sample is music plus voice: 0.5 becomes 0x4000, stored little-endian as 00
        // 40, and 1.8 clips to 0x7FFF.
        out.process(new float[]{0.25f, 0.9f}, 2, new float[]{0.25f, 0.9f}, 2, pcm, 4);
        out.destroy();
        assertArrayEquals(new byte[]{0, 0x40, (byte) 0xff, 0x7f}, pcm);
    }

    @Test
    public void bandsAndFiltersShapeTheVoiceUnlessBypassed() {
        float[] highPass150 = {3, 1, 0, 150, 1};
        // A 50 Hz tone through the 150 Hz high pass must fall below 1 % of the 0.5 input, a 1000
        // Hz tone must pass near 0.5, and an 8000 Hz tone through the 2 kHz low pass must fall
        // below 10 %.
        assertTrue(micPeak(params(6, highPass150), 50) < 0.5f * 0.01f);
        assertEquals(0.5f, micPeak(params(6, highPass150), 1000), 0.01f);
        float[] lowPass2k = {1, 0, 0, 2000, 0.707f};
        assertTrue(micPeak(params(7, lowPass2k), 8000) < 0.5f * 0.1f);

        float[] boost = {1000, 6, 1, 0, 0};
        // 1.995 is the linear gain of +6 dB. bypassed differs from boost only in its last element,
        // and it leaves the peak at 0.5.
        assertEquals(0.5f * 1.995f, micPeak(params(1, boost), 1000), 0.02f);
        float[] bypassed = {1000, 6, 1, 0, 1};
        assertEquals(0.5f, micPeak(params(1, bypassed), 1000), 0.002f);
    }

    @Test
    public void pitchShiftRaisesTheMusicAnOctave() {
        AudioBgProcessor bg = new AudioBgProcessor();
        assertTrue(bg.init());
        byte[] in = SongMedia.tone(22050, 2, 300, 0.5);
        byte[] same = in.clone();
        // With no parameters set, the bytes read back are the same as the input.
        bg.process(same, same.length, null, 0);
        assertEquals(same.length, bg.readBytes(same, same.length));
        assertArrayEquals(in, same);

        bg.updateParams(params(6, new float[]{12}));
        // There is one float for each 16-bit sample, so 22050 stereo frames (0.5 s) make 44100
        // floats.
        float[] out = new float[in.length / 2];
        bg.process(in, in.length, out, out.length);
        bg.destroy();
        // zero crossings of the left channel over the second half: 300 Hz gives 150, 600 Hz 300
        int crossings = 0;
        // Stepping by 2 compares each left sample with the previous left one, starting one frame
        // into the second half.
        for (int i = out.length / 2 + 2; i < out.length; i += 2) {
            if ((out[i - 2] < 0) != (out[i] < 0)) {
                crossings++;
            }
        }
        assertEquals(300, crossings, 20);
    }

    @Test
    public void echoRepeatsAfterItsDelayAndReverbSpreadsToStereo() {
        float[] impulse = new float[8820];
        impulse[0] = 1;

        AudioEchoProcessor echo = new AudioEchoProcessor();
        assertTrue(echo.init());
        echo.updateParams(params(0, new float[]{50}, 1, new float[]{50}, 2, new float[]{40}));
        float[] out = new float[2 * impulse.length];
        echo.process(impulse, impulse.length, out, out.length);
        echo.destroy();
        // 2205 samples are 50 ms at 44100 Hz. The output is interleaved stereo, so frame n sits at
        // 2n and 2n + 1. The first repeat must be 0.5 on both channels and the second 0.2, and no
        // sample may exceed 0.5.
        int delay = 2205;
        assertEquals(0.5f, out[2 * delay], 1e-6f);
        assertEquals(0.5f, out[2 * delay + 1], 1e-6f);
        assertEquals(0.2f, out[4 * delay], 1e-6f);
        assertEquals(0f, peak(out, 0, 1) - 0.5f, 1e-6f);

        AudioReverbProcessor reverb = new AudioReverbProcessor();
        assertTrue(reverb.init());
        reverb.updateParams(params(0, new float[]{100}, 8, new float[]{10}, 9, new float[]{500}));
        float[] wet = new float[2 * impulse.length];
        reverb.process(impulse, impulse.length, wet, wet.length);
        float left = peak(wet, 0, 2), right = peak(wet, 1, 2);
        assertTrue(left > 0 && right > 0);
        float firstLeft = 0;
        // 441 frames are the first 10 ms, and the left channel must be exactly silent there.
        for (int i = 0; i < 2 * 441; i += 2) {
            firstLeft += Math.abs(wet[i]);
        }
        assertEquals("nothing before the pre-delay", 0f, firstLeft, 0);
        float[] later = new float[2 * impulse.length];
        // Feeding a silent block to the same instance yields only the tail left over from the
        // impulse.
        reverb.process(new float[impulse.length], impulse.length, later, later.length);
        assertTrue("the tail decays", peak(later, 0, 1) < Math.max(left, right));
        // Only key 0 changes here; with it at 0 the output stays all zeros even for a fresh
        // impulse.
        reverb.updateParams(params(0, new float[]{0}));
        reverb.process(impulse, impulse.length, later, later.length);
        reverb.destroy();
        assertEquals(0f, peak(later, 0, 1), 0);
    }
}
