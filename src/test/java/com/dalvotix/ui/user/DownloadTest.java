/*
 * Tests downloading another user's work from its page, and playing it from the downloads screen
 * while the server is stopped. Another device publishes a take, and the signed-in user opens the
 * work with Works.open. download() picks download from the page's options dialog. awaitDownloaded
 * waits for the row's file size to show, then compares the file's bytes with the take. number()
 * draws unique phone numbers from a static counter.
 */
package com.dalvotix.ui.user;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.framesWithTheClock;
import static com.dalvotix.AppHost.item;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.next;
import static com.dalvotix.AppHost.nextOf;
import static com.dalvotix.AppHost.quit;
import static com.dalvotix.AppHost.says;
import static com.dalvotix.AppHost.signIn;
import static com.dalvotix.AppHost.tap;
import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.songengine.utils.SongFileUtils;
import com.dalvotix.ui.community.Works;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import server.LocalServer;

/**
 * Another user's work downloaded from its page for listening offline, listed and played by the
 * downloads screen while the server is gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class DownloadTest {

    private static int lastNumber = 8208300;

    private static String number() {
        return String.valueOf(++lastNumber) + "00";
    }

    /**
     * Taps download in the options of the work's page.
     */
    private static void download(Activity detail) {
        tap(detail, R.id.id_optionImage);
        // The download entry lives in the options dialog, the latest dialog shown after tapping
        // the option image.
        ShadowDialog.getLatestDialog().findViewById(R.id.download).performClick();
    }

    /**
     * Waits for the row of the download to show it downloaded; checks the file.
     */
    private static void awaitDownloaded(Activity downloads, String workId, byte[] take) throws Exception {
        View row = item(downloads, R.id.recycler_view, "Quiet Rain");
        // The row shows its file size only once the download is done. The file under the work's
        // folder, named "resource", must hold exactly the published bytes.
        await("the download", () -> row.findViewById(R.id.file_size).isShown());
        assertArrayEquals(take, Files.readAllBytes(new File(SongFileUtils.getWorkDir(workId), "resource").toPath()));
    }

    @Test
    public void downloadsAWorkAndPlaysItWhileTheServerIsGone() throws Exception {
        Application app = boot();
        byte[] take = {4, 5, 6, 7, 8};
        // Song m4 with chorusType "0"; its row is found by the title "Quiet Rain".
        String work = new OtherDevice(number(), "Zed" + lastNumber).publish("m4", "0", take);
        signIn(number(), "Me" + lastNumber);
        download(Works.open(app, work));
        awaitDownloaded(nextOf(WorkDownloadActivity.class), work, take);
        File file = new File(SongFileUtils.getWorkDir(work), "resource");
        // The player is told the file lasts 31000 ms, which the player screen shows as "00:31".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(31000, 0));

        // Quits and then stops the server before launching again, so the downloads list and the
        // playback can only use what is on the device.
        quit();
        LocalServer.stop();
        try {
            Activity main = launch();
            tap(main, R.id.tab_me);
            tap(main, R.id.id_download_rl);
            View downloaded = item(next(), R.id.recycler_view, "Quiet Rain");
            framesWithTheClock();
            downloaded.performClick();
            Activity player = nextOf(WorkDownloadPlayActivity.class);
            // the file's 31 seconds, as the player plays it
            await("the work playing", () -> says(player.findViewById(R.id.song_name), "Quiet Rain")
                    && says(player.findViewById(R.id.duration), "00:31") && player.findViewById(R.id.play).isSelected());
        } finally {
            LocalServer.start();
        }
    }

    @Test
    public void aDownloadFailedWithTheServerGoneIsRetriedAndADownloadedWorkNotFetchedAgain() throws Exception {
        Application app = boot();
        byte[] take = {9, 8, 7};
        String work = new OtherDevice(number(), "Zed" + lastNumber).publish("m4", "0", take);
        signIn(number(), "Me" + lastNumber);
        Activity detail = Works.open(app, work);
        Activity downloads;
        // Stopped before tapping download, so the download fails and its row offers retry.
        LocalServer.stop();
        try {
            download(detail);
            downloads = nextOf(WorkDownloadActivity.class);
            View row = item(downloads, R.id.recycler_view, "Quiet Rain");
            await("the failure", () -> row.findViewById(R.id.retry).isShown());
        } finally {
            LocalServer.start();
        }
        // The row is looked up again after the server restarts, and retry now has to finish the
        // download with the same bytes.
        item(downloads, R.id.recycler_view, "Quiet Rain").findViewById(R.id.retry).performClick();
        awaitDownloaded(downloads, work, take);

        download(detail);
        // Asking again for a work already downloaded only shows a dialog saying sp_downloaded.
        await("the work downloaded already", () -> ShadowDialog.getLatestDialog().isShowing()
                && says(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.sp_downloaded)));
    }
}
