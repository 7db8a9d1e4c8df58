/*
 * Checks rules of the song engine in unit tests run under Robolectric. The first test drives an
 * AudioSession's reverb and pitch setters and reads the parameter groups and changed flags they
 * leave in its AudioProcessorParams. The second checks how AudioFramePool reuses frames and how
 * the music and voice streams convert milliseconds to bytes. The third prepares a RecordPresenter
 * with a mono 22050 Hz accompaniment and checks that it stops without recording.
 */
package com.midenix.songengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.midenix.songengine.factory.AudioFramePool;
import com.midenix.songengine.presenter.record.RecordPresenter;
import com.midenix.songengine.processor.params.AudioProcessorParams;
import com.midenix.songengine.session.AudioSession;
import com.midenix.songengine.session.bean.ByteFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

    @Test
    public void aPresetReachesTheVoiceGroupsOnlyWhileReverbIsEnabled() {
        AudioSession session = new AudioSession();
        AudioProcessorParams params = session.getSettings();
        session.setReverbEnable(true);
        session.setReverbIndex(8);
        for (int group : new int[]{18, 19, 21}) {
            // The flags left by the first preset are cleared, so the checks below see only new
            // changes.
            params.clearChanged(group);
        }

        session.setReverbEnable(false);
        session.setReverbIndex(3);
        // With reverb off, a new index leaves group 21 unchanged.
        assertFalse(params.isChanged(21));

        session.setReverbEnable(true);
        session.setReverbIndex(3);
        assertTrue(params.isChanged(19) && params.isChanged(21) && params.isChanged(18));
        // Preset 3 puts {65} under key 0 of group 21 and five values under key 1 of group 19.
        assertArrayEquals(new float[]{65}, (float[]) params.getParams(21).get(0), 0);
        assertArrayEquals(new float[]{250, -3, 15, 0, 0}, (float[]) params.getParams(19).get(1), 0);

        // only the keys a group starts with are taken
        HashMap<Integer, Object> extra = new HashMap<>();
        extra.put(5, new float[]{1});
        params.updateParams(22, extra);
        assertFalse(params.getParams(22).containsKey(5));

        session.setSoundTouchKey(-4);
        assertTrue(params.isChanged(17));
        // Key -4 is stored under key 6 of group 17 and marks that group changed, and clearChanged
        // resets the flag.
        assertArrayEquals(new float[]{-4}, (float[]) params.getParams(17).get(6), 0);
        params.clearChanged(17);
        assertFalse(params.isChanged(17));
    }

    @Test
    public void framesAreReusedWithinTwiceTheirSizeAndCountOnlyValidBytes() {
        AudioFramePool pool = AudioFramePool.getInstance();
        // Clearing first keeps frames from other tests out of the pool.
        pool.clear();
        ByteFrame frame = (ByteFrame) pool.obtain(4096, 0);
        pool.recycle(frame);
        ByteFrame reused = (ByteFrame) pool.obtain(3000, 0);
        // The 4096-byte frame is reused for a request of 3000, which is less than twice as small;
        // index takes the request while size keeps the capacity.
        assertSame(frame, reused);
        assertEquals(3000, reused.index);
        assertEquals(4096, reused.size);
        pool.recycle(reused);
        // For 2048 the same frame is not handed out, because 4096 is exactly twice 2048 and falls
        // outside the rule.
        assertNotSame(frame, pool.obtain(2048, 0));

        // a second of music is twice the bytes of a second of voice
        AudioSession session = new AudioSession();
        // One second comes to 176400 bytes of music and 88200 bytes of voice, so 44100 voice bytes
        // make 500 ms.
        assertEquals(176400, session.getMusic().durationToBytes(1000));
        assertEquals(88200, session.getVoice().durationToBytes(1000));
        assertEquals(500, session.getVoice().bytesToDuration(44100));
    }

    @Test
    public void recordingStopsWhenTheAccompanimentIsNotCdStereo() throws Exception {
        // The cache directory holds the accompaniment and the raw outputs.
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        SongMedia.microphone(220);
        AudioSession session = new AudioSession();
        // The accompaniment has one channel at 22050 Hz, not the CD stereo that recording needs.
        File mono = SongMedia.accompaniment(dir, "mono.mp3", SongMedia.tone(22050, 1, 440, 0.5), 22050, 1);
        session.getMusic().setMp3Path(mono.getPath());
        session.getMusic().setRawPath(new File(dir, "mono.raw").getPath());
        session.getVoice().setRawPath(new File(dir, "mono-voice.raw").getPath());
        RecordPresenter presenter = new RecordPresenter(session);
        final boolean[] stopped = new boolean[1];
        // The callback records only whether onStop is called.
        presenter.setCallback(new RecordPresenter.RecordCallback() {
            public void onProgress(long progress, long cd) { }
            public void onStop(boolean stopManual) { stopped[0] = true; }
            public void onLyricResume(Object obj) { }
            public void onFinished() { }
            public void onPosition(long position) { }
            public void onSeek(long seek) { }
        });
        presenter.prepare();
        // Gives the presenter time to start and stop before waiting for the stop.
        Thread.sleep(500);
        assertTrue(presenter.waitForStop());
        assertFalse(presenter.isPlaying());
        // The stop comes without onStop being called, and nothing is recorded.
        assertFalse(stopped[0]);
        assertEquals(0, session.getRecordDuration());
    }
}
