/*
 * Records a voice over an accompaniment under Robolectric. The mp3 is served as a one-second 440
 * Hz stereo track through a pass-through decoder, and the microphone produces a 220 Hz tone at
 * real-time pace. The test expects the presenter to decode the song into song.raw, record into
 * voice.raw and report onStop with completed true once the song ends.
 */
package com.midenix.songengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.midenix.songengine.presenter.record.RecordPresenter;
import com.midenix.songengine.session.AudioSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    @Test
    public void recordsTheVoiceOverTheAccompaniment() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = context.getCacheDir();
        byte[] music = SongMedia.tone(44100, 2, 440, 0.5);
        File mp3 = SongMedia.accompaniment(dir, "song.mp3", music);
        SongMedia.microphone(220);

        AudioSession session = new AudioSession();
        session.getMusic().setMp3Path(mp3.getPath());
        session.getMusic().setRawPath(new File(dir, "song.raw").getPath());
        session.getVoice().setRawPath(new File(dir, "voice.raw").getPath());

        final RecordPresenter presenter = new RecordPresenter(session);
        final CountDownLatch stopped = new CountDownLatch(1);
        // A one-element array lets the anonymous callback hand back its result; the latch's
        // countDown makes the write visible to the thread returning from await.
        final boolean[] completed = new boolean[1];
        presenter.setCallback(new RecordPresenter.RecordCallback() {
            public void onProgress(long progress, long cd) { }
            public void onStop(boolean stopManual) { completed[0] = stopManual; stopped.countDown(); }
            public void onLyricResume(Object obj) { }
            public void onFinished() { }
            public void onPosition(long position) { }
            public void onSeek(long seek) {
                // as the record screen does: the first lyric line at 4 s leaves no count-in
                presenter.setOffset(4000);
            }
        });
        presenter.prepare();

        assertTrue("the song did not end", stopped.await(20, TimeUnit.SECONDS));
        assertTrue(presenter.waitForStop());
        assertTrue(completed[0]);
        // Because the decoder copies its input, the decoded song must equal the source PCM byte
        // for byte.
        assertArrayEquals(music, Files.readAllBytes(new File(dir, "song.raw").toPath()));
        assertTrue(new File(dir, "voice.raw").length() > 0);
        // The track's duration is 176400 / 4 × 1000000 / 44100 = 1000000 µs, so the recording
        // should last about 1000 ms.
        assertEquals(1000, session.getRecordDuration(), 50);
    }
}
