/*
 * Tests three guards of the song flow, each against the local server with a freshly signed-in
 * user: a failed accompaniment download, a blank search, and a take shorter than thirty seconds.
 * songBook boots the app, signs in and registers a 31-second accompaniment. singSolo then walks
 * from the song list through the choose screen to the ready screen, which the first and last tests
 * both use. The @After hook quits the app after every test. Tests that stop the server restart it
 * in a finally block, so a failed assertion cannot leave later tests without one.
 */
package com.dalvotix.ui.song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.AppHost;
import com.dalvotix.TestApp;
import com.dalvotix.songengine.SongChooseActivity;
import com.dalvotix.songengine.SongReadyActivity;
import com.dalvotix.songengine.SongSingSingleActivity;
import com.dalvotix.ui.MainActivity;
import com.karaoke.boomsing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

/**
 * The rules the song jobs rest on: a download that fails, a search for nothing, a take too short
 * to keep.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SongRulesTest {

    @After
    public void leaveTheRecordings() {
        AppHost.quit();
    }

    /**
     * The password is built from the number, so each test gets its own account, and the launched
     * activity is cast to MainActivity.
     */
    private static MainActivity songBook(String mobile) throws Exception {
        AppHost.boot();
        AppHost.signIn(mobile, "rules" + mobile);
        // The 31 seconds here become the total the recording test waits for, "/00:31".
        Songs.track("m3", "accompaniment.mp3", 31);
        AppHost.audio(1);
        return (MainActivity) AppHost.launch();
    }

    /**
     * The ready screen this returns is where the accompaniment download runs, so a failed download
     * finishes this activity.
     */
    private static Activity singSolo(MainActivity main) {
        Songs.tapSing(main, "Dance Till Dawn");
        AppHost.tap(AppHost.nextOf(SongChooseActivity.class), R.id.id_solo);
        return AppHost.nextOf(SongReadyActivity.class);
    }

    @Test
    public void aFailedDownloadSaysSoAndClosesAndSingingAgainRetriesIt() throws Exception {
        MainActivity main = songBook("8060000001");
        // Waits for the list while the server is still up, so only the later download meets the
        // stopped server.
        AppHost.await("the song book", () -> AppHost.says(main.getWindow().getDecorView(), "Dance Till Dawn"));
        LocalServer.stop();
        try {
            Activity ready = singSolo(main);
            // Finishing on its own is how the ready screen reacts to the failed download; the
            // toast then carries sp_request_error.
            AppHost.await("the download to fail", ready::isFinishing);
            assertEquals(main.getString(R.string.sp_request_error), ShadowToast.getTextOfLatestToast());
        } finally {
            LocalServer.start();
        }
        // With the server back, the same path has to reach the sing screen, so the failure was not
        // remembered and the download is tried again.
        singSolo(main);
        AppHost.nextOf(SongSingSingleActivity.class);
    }

    @Test
    public void aSearchForBlanksIsNotSent() throws Exception {
        Application app = AppHost.boot();
        AppHost.signIn("8060000002", "blank-searcher");
        MainActivity main = (MainActivity) AppHost.launch();
        AppHost.tap(main, R.id.search_box);
        SearchActivity search = AppHost.nextOf(SearchActivity.class);
        // Three spaces only, so the query is blank once trimmed.
        AppHost.type(search, R.id.search_input, "   ");
        AppHost.tap(search, R.id.search_btn);
        // The search home stays shown, the results list stays gone, and no activity was started,
        // so nothing was sent.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_home).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.rv_songs).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aTakeUnderThirtySecondsCantBeEndedOrPublished() throws Exception {
        Application app = AppHost.boot();
        AppHost.signIn("8060000003", "short-singer");
        // A 29000 ms take of song m6, one second under the thirty-second minimum, kept on the
        // device for the upload below.
        Songs.keptTake("m6", "Hold My Hand", 29000);
        Songs.track("m3", "accompaniment.mp3", 31);
        AppHost.audio(1);
        MainActivity main = (MainActivity) AppHost.launch();
        singSolo(main);
        SongSingSingleActivity record = AppHost.nextOf(SongSingSingleActivity.class);
        // Recording runs until the progress text shows the 31-second total.
        AppHost.await("the recording", () -> AppHost.text(record, R.id.progress_time).endsWith("/00:31"));
        AppHost.tap(record, R.id.icon_end);
        // Confirming the "too short" dialog must not end the take: the clock reading "00:0…"
        // afterwards means under ten seconds have passed.
        AppHost.tapInDialog(record.getString(R.string.sp_song_record_less), R.id.dialog_btn_positive);
        assertTrue(AppHost.text(record, R.id.progress_time).startsWith("00:0"));

        ((ViewGroup) main.findViewById(R.id.nts)).getChildAt(2).performClick();
        AppHost.tap(main, R.id.id_uploadbtn);
        AppHost.tap(AppHost.nextOf(ShareActivity.class), R.id.id_submit);
        // Submitting the 29-second take only shows sp_invalid_record_duration; even after
        // startServices no service was started, so no upload began.
        assertEquals(main.getString(R.string.sp_invalid_record_duration), ShadowToast.getTextOfLatestToast());
        AppHost.startServices();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
