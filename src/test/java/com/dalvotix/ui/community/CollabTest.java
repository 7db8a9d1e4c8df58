/*
 * Builds a collab from OtherDevice accounts: a starter's take, then a join whose originWorkId
 * names it. A third user then signs in and opens the work's page through Works. The first test
 * follows the join button into the duet recorder and checks the accompaniment it was given. The
 * second stops the local server so that the joins list fails, and restarts it before the retry.
 */
package com.dalvotix.ui.community;

import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.item;
import static com.dalvotix.AppHost.nextOf;
import static com.dalvotix.AppHost.signIn;
import static com.dalvotix.AppHost.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.dalvotix.AppHost;
import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.songengine.SongReadyActivity;
import com.dalvotix.songengine.SongSingDoubleActivity;
import com.dalvotix.songengine.utils.SongFileUtils;
import com.dalvotix.view.EasyStatusView;
import com.karaoke.boomsing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import server.LocalServer;

/**
 * A collab's joins, from its page to the list of those who joined it, and the user's own join,
 * sung as a duet over the starter's take.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CollabTest {

    @After
    public void leaveTheRecording() {
        AppHost.quit();
    }

    @Test
    public void aCollabsJoinsAreListedAndTheUserJoinsItAsADuet() throws Exception {
        Application app = boot();
        OtherDevice starter = new OtherDevice("8110000001", "Collab starter");
        String collab = starter.publish("m6", "1", "the starter's take".getBytes("UTF-8"));
        Map<String, String> join = OtherDevice.take("m6", "10");
        join.put("originWorkId", collab);
        OtherDevice.publish(new OtherDevice("8110000002", "Early joiner").api, join, new byte[64]);
        signIn("8110000003", "late joiner");
        Activity detail = Works.open(app, collab);
        tap(detail, R.id.joinArea);

        Activity joins = nextOf(JoinCollabsActivity.class);
        item(joins, R.id.recyclerView, "Early joiner");
        assertEquals("Hold My Hand", AppHost.text(joins, R.id.musicnameTv));
        // Only the early joiner's join counts, so the header reads "1 Joins".
        assertEquals("1 Joins", AppHost.text(joins, R.id.numberTv));
        AppHost.audio(16);
        tap(joins, R.id.joinTv);
        nextOf(SongReadyActivity.class);
        SongSingDoubleActivity duet = nextOf(SongSingDoubleActivity.class);
        // The duet recorder must get recordType "2", and the starter's uploaded bytes must be
        // saved as the accompaniment under the collab's directory.
        assertEquals("2", duet.getIntent().getStringExtra("recordType"));
        File take = new File(SongFileUtils.getAccompanimentDir(collab), "accompaniment.aac");
        assertEquals("the starter's take", new String(Files.readAllBytes(take.toPath()), "UTF-8"));
    }

    @Test
    public void theJoinsListOffersARetryWhenItsFirstPageFails() throws Exception {
        Application app = boot();
        String collab = new OtherDevice("8110000004", "Second starter").publish("m6", "1", new byte[]{1});
        Map<String, String> join = OtherDevice.take("m6", "10");
        join.put("originWorkId", collab);
        OtherDevice.publish(new OtherDevice("8110000005", "Second joiner").api, join, new byte[64]);
        signIn("8110000006", "watcher");
        Activity detail = Works.open(app, collab);
        // The server stops after the work's page has loaded, so only the joins list's first
        // request fails.
        LocalServer.stop();
        Activity joins;
        View error;
        try {
            tap(detail, R.id.joinArea);
            joins = nextOf(JoinCollabsActivity.class);
            error = ((EasyStatusView) joins.findViewById(R.id.esvlayout)).getErrorView();
            AppHost.await("the error", () -> error.getVisibility() == View.VISIBLE);
        } finally {
            // Restarting in finally keeps the server up for later tests even when the wait for the
            // error fails.
            LocalServer.start();
        }
        // Clicking the error view retries the first page, which now lists the joiner.
        error.performClick();
        item(joins, R.id.recyclerView, "Second joiner");
    }
}
