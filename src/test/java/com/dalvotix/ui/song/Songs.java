package com.dalvotix.ui.song;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.AppHost;
import com.dalvotix.OtherDevice;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.dao.AccompanimentDao;
import com.dalvotix.ormlite.dao.LocalRecordDao;
import com.dalvotix.ormlite.model.Accompaniment;
import com.dalvotix.ormlite.model.LocalRecord;
import com.dalvotix.session.UserSession;
import com.dalvotix.songengine.utils.SongFileUtils;
import com.dalvotix.view.SingButton;
import com.karaoke.boomsing.R;
import com.midenix.songengine.SongMedia;

import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;


/**
 * What the song tests do on the app's song screens.
 */
final class Songs {

    private Songs() {
    }

    /**
     * Taps the sing (or join) button of the row that shows the text, once the screen lists it.
     */
    static void tapSing(Activity screen, String shown) {
        AppHost.await(shown + " in the list", () -> AppHost.find(screen.getWindow().getDecorView(), shown) != null);
        View row = AppHost.find(screen.getWindow().getDecorView(), shown);
        while (button(row) == null) {
            row = (View) row.getParent();
        }
        button(row).findViewById(R.id.id_rootview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SingButton button(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child instanceof SingButton) {
                    return (SingButton) child;
                }
            }
        }
        return null;
    }

    /**
     * Registers the accompaniment's audio, a 440 Hz tone of the given length, for the file it will
     * be unpacked to, with a decoder that hands its samples on.
     */
    static void track(String accompanimentId, String file, int seconds) {
        MediaFormat format = MediaFormat.createAudioFormat(SongMedia.MP3, 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, seconds * 1000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(new File(SongFileUtils.getAccompanimentDir(accompanimentId), file).getPath()),
                format, SongMedia.tone(44100 * seconds, 2, 440, 0.5));
        ShadowMediaCodec.addDecoder(SongMedia.MP3, new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
    }

    /**
     * Publishes a take of the song as the signed-in user does, through the API (upload task, the
     * file to the task's address, the work made from it); chorusType "1" is a collab to join.
     * Returns the work's id.
     */
    static String publish(String musicId, String chorusType, byte[] audio) throws Exception {
        return OtherDevice.publish(ServiceManager.INS.getMideNixService(), musicId, chorusType, audio);
    }

    /**
     * A take of the song kept on the device, as the mix screen saves one: a second of voice in
     * the song's work folder, recorded by the user for the given time, which the device's player
     * plays.
     */
    static LocalRecord keptTake(String songId, String name, long duration) throws Exception {
        Accompaniment accompaniment = new Accompaniment();
        accompaniment.setId(songId);
        accompaniment.setSongId(songId);
        accompaniment.setSongName(name);
        AccompanimentDao.getInstance().createOrUpdate(accompaniment);
        File file = new File(SongFileUtils.getWorkDir(songId), "take.aac");
        Files.write(file.toPath(), SongMedia.tone(44100, 2, 220, 0.5));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(31000, 0));
        LocalRecord record = new LocalRecord();
        record.setAccompaniment(accompaniment);
        record.setSongId(songId);
        record.setRecordName(name);
        record.setFilePath(file.getPath());
        record.setDuration(duration);
        record.setUserId(UserSession.getInstance().getUserId());
        LocalRecordDao.getInstance().create(record);
        return record;
    }
}
