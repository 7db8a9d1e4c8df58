/*
 * Robolectric tests of the sing flow, from the song book to a saved take. songBook boots, signs
 * in, registers the song's package with Songs.track, sets AppHost.audio and opens the main screen.
 * singSolo goes from the song's sing button through the choose screen's solo option to the ready
 * screen, and the tests then follow the record, mix and publish screens. The @After hook quits the
 * app after each test. The last test checks the saved file's sound with amplitude, which measures
 * one frequency in the left channel.
 */
package com.dalvotix.ui.song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.SeekBar;

import com.dalvotix.AppHost;
import com.dalvotix.TestApp;
import com.dalvotix.ormlite.dao.AccompanimentDao;
import com.dalvotix.ormlite.dao.LocalRecordDao;
import com.dalvotix.ormlite.model.Accompaniment;
import com.dalvotix.ormlite.model.LocalRecord;
import com.dalvotix.songengine.SongChooseActivity;
import com.dalvotix.songengine.SongMixActivity;
import com.dalvotix.songengine.SongReadyActivity;
import com.dalvotix.songengine.SongSingDoubleActivity;
import com.dalvotix.songengine.SongSingSingleActivity;
import com.dalvotix.songengine.utils.SongFileUtils;
import com.dalvotix.ui.MainActivity;
import com.karaoke.boomsing.R;
import com.midenix.songengine.session.AudioSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Singing a song of the song book against the server replacement: the accompaniment package is
 * downloaded and unpacked, the user sings over it (the device's microphone and speaker run at
 * several times real time), and the take is mixed and saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SingTest {

    @After
    public void leaveTheRecordings() {
        AppHost.quit();
    }

    /**
     * The song book of a signed-in user, with the song's package registered as a 31 s tone.
     */
    private static MainActivity songBook(String mobile, String accompaniment, String file) throws Exception {
        AppHost.boot();
        AppHost.signIn(mobile, "singer" + mobile);
        // The package is registered as a 31 s tone under the given file name, which is why the
        // record screens are expected to show 00:31.
        Songs.track(accompaniment, file, 31);
        AppHost.audio(16);
        return (MainActivity) AppHost.launch();
    }

    /**
     * Taps sing on the song and chooses to sing it solo; returns the screen that gets it ready.
     */
    private static SongReadyActivity singSolo(Activity songBook, String song) {
        Songs.tapSing(songBook, song);
        AppHost.tap(AppHost.nextOf(SongChooseActivity.class), R.id.id_solo);
        return AppHost.nextOf(SongReadyActivity.class);
    }

    @Test
    public void theAccompanimentIsDownloadedAndUnpackedBeforeTheRecordScreenOpens() throws Exception {
        MainActivity main = songBook("8040000001", "m9", "accompaniment.mp3");
        singSolo(main, "Nakupenda");
        SongSingSingleActivity record = AppHost.nextOf(SongSingSingleActivity.class);

        // The package's folder keeps the downloaded zip alongside the unpacked files.
        File folder = SongFileUtils.getAccompanimentDir("m9");
        List<String> files = Arrays.asList(folder.list());
        assertTrue(files.toString(), files.containsAll(Arrays.asList("m9.zip", "accompaniment.mp3", "lyrics.lrc", "cover.png", "json")));
        Accompaniment accompaniment = AccompanimentDao.getInstance().queryForId("m9");
        // The accompaniment row is expected with status "0" and with a lyric path inside the
        // unpacked folder.
        assertEquals("0", accompaniment.getAccompanimentStatus());
        assertEquals(new File(folder, "lyrics.lrc").getPath(), accompaniment.getLyricPath());
        // The unpacked json file is read as UTF-8 and must contain "Zawadi".
        assertTrue(new String(Files.readAllBytes(new File(folder, "json").toPath()), "UTF-8").contains("Zawadi"));
        assertEquals("Nakupenda", AppHost.text(record, R.id.title));
    }

    @Test
    public void aSoloIsRecordedOverTheAccompanimentToItsEndAndOpensTheMix() throws Exception {
        MainActivity main = songBook("8040000002", "m3", "accompaniment.mp3");
        singSolo(main, "Dance Till Dawn");
        SongSingSingleActivity record = AppHost.nextOf(SongSingSingleActivity.class);
        // Once the total reads 00:31 the song's length has loaded; the mix screen is then awaited
        // without any tap, so recording to the end opens it.
        AppHost.await("the song's length", () -> AppHost.text(record, R.id.progress_time).endsWith("/00:31"));

        SongMixActivity mix = AppHost.nextOf(SongMixActivity.class);
        AudioSession take = (AudioSession) mix.getIntent().getSerializableExtra("audioSession");
        assertTrue(String.valueOf(take.getRecordDuration()), take.getRecordDuration() >= 30000);
        // 44100 * 2 * 30 = 2,646,000 bytes is 30 s of 16-bit mono at 44.1 kHz, the least the raw
        // voice file must hold.
        assertTrue(new File(take.getVoice().getRawPath()).length() >= 44100 * 2 * 30);
    }

    @Test
    public void aCollabIsJoinedBySingingOverItsInitiatorsTake() throws Exception {
        AppHost.boot();
        AppHost.signIn("8040000003", "initiator");
        // The first user publishes a collab take (second argument "1") whose bytes are plain text,
        // so the file downloaded for the duet can be compared as a string.
        String collab = Songs.publish("m7", "1", "the initiator's take".getBytes("UTF-8"));
        // The collab's id is then registered as the package for a second user, with
        // accompaniment.aac as its file.
        MainActivity main = songBook("8040000004", collab, "accompaniment.aac");
        AppHost.tapText(main, "Ife Mi");
        Activity detail = AppHost.nextOf(SongDetailActivity.class);
        Songs.tapSing(detail, "initiator");
        AppHost.nextOf(SongReadyActivity.class);
        SongSingDoubleActivity duet = AppHost.nextOf(SongSingDoubleActivity.class);

        // The duet screen receives recordType "2".
        assertEquals("2", duet.getIntent().getStringExtra("recordType"));
        File take = new File(SongFileUtils.getAccompanimentDir(collab), "accompaniment.aac");
        // The file in the collab's folder must be the initiator's take byte for byte.
        assertEquals("the initiator's take", new String(Files.readAllBytes(take.toPath()), "UTF-8"));
        // the count-down runs, then the duet is sung over the initiator's take
        AppHost.await("the duet to start", () -> AppHost.text(duet, R.id.progress_time).endsWith("/00:31"));
    }

    @Test
    public void theTakeIsMixedWithTheUsersSettingsEncodedAndSavedAsALocalRecord() throws Exception {
        // An encoder for audio/mp4a-latm is registered whose callback copies each input buffer to
        // the output, with 102400-byte buffers, so encoding can finish under Robolectric.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(102400, 102400,
                (in, out) -> out.put(in)));
        MainActivity main = songBook("8040000005", "m2", "accompaniment.mp3");
        singSolo(main, "River of Gold");
        SongMixActivity mix = AppHost.nextOf(SongMixActivity.class);
        SeekBar preview = mix.findViewById(R.id.play_controller).findViewById(R.id.seekbar);
        // The volumes are changed only after the preview has started playing.
        AppHost.await("the preview to play", () -> preview.getProgress() > 0);
        ((SeekBar) mix.findViewById(R.id.voice_volume).findViewById(R.id.seekbar)).setProgress(210);
        ((SeekBar) mix.findViewById(R.id.accordition_volume).findViewById(R.id.seekbar)).setProgress(0);
        // Choosing "Reverb pop" sets the session's reverb index to 1, and one tap on add_delay
        // shifts the voice by 10 ms.
        AppHost.tapText(mix, "Reverb pop");
        AppHost.tap(mix, R.id.add_delay);
        assertEquals("Voice advanced by 10 ms", AppHost.text(mix, R.id.delay_text));
        assertEquals(1, ((AudioSession) mix.getIntent().getSerializableExtra("audioSession")).getReverbIndex());

        AppHost.tap(mix, R.id.icon_save);
        AppHost.nextOf(PublishActivity.class);
        // get(0) takes the only local record that this freshly booted app holds.
        LocalRecord record = LocalRecordDao.getInstance().queryForAll().get(0);
        assertEquals("River of Gold", record.getRecordName());
        assertTrue(record.getDuration() >= 30000);
        byte[] aac = Files.readAllBytes(new File(record.getFilePath()).toPath());
        // The file must start with byte 0xFF and exceed 44100 * 4 * 30 = 5,292,000 bytes, which is
        // 30 s of 16-bit stereo.
        assertEquals((byte) 0xFF, aac[0]);
        assertTrue(aac.length > 44100 * 4 * 30);
        // the encoder stand-in keeps the mix: a frame halfway holds the voice, not the music
        int frame = 100 * (32768 + 7) + 7;
        // With the accompaniment volume at 0, the 440 Hz component must stay below 0.01 while the
        // 220 Hz component exceeds 0.1.
        assertTrue(amplitude(aac, frame, 8192, 440) < 0.01);
        assertTrue(amplitude(aac, frame, 8192, 220) > 0.1);
    }

    /**
     * Amplitude of the given frequency in the left channel of 16-bit stereo PCM.
     */
    private static double amplitude(byte[] pcm, int offset, int frames, double hz) {
        double sin = 0;
        double cos = 0;
        for (int i = 0; i < frames; i++) {
            // Each stereo frame is 4 bytes with the left sample first; the two bytes are joined
            // little-endian into a signed short and scaled into [-1, 1).
            double x = (short) ((pcm[offset + i * 4] & 0xff) | (pcm[offset + i * 4 + 1] << 8)) / 32768.0;
            // The sums correlate the samples with a sine and a cosine at hz for a 44100 Hz rate,
            // so the phase of the tone does not matter.
            sin += x * Math.sin(2 * Math.PI * hz * i / 44100);
            cos += x * Math.cos(2 * Math.PI * hz * i / 44100);
        }
        // 2 * hypot / frames turns the correlation into a peak amplitude: a full-scale sine at hz
        // over whole cycles gives about 1, and a tone at another frequency gives about 0.
        return 2 * Math.hypot(sin, cos) / frames;
    }
}
