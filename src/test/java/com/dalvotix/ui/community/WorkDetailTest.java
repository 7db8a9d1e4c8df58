/*
 * Prepares a work on the server from another device: an avatar upload, the publish, a favourite
 * and a comment. It then signs a new user in and opens the work's page. The test checks the title
 * and counters, and waits for the first lyric line while the pause button shows. It waits for the
 * avatar to be saved as a slide file named by the MD5 of the avatar string, then checks the listen
 * counted on the server. The after hook quits the app, which ends the page's playback.
 */
package com.dalvotix.ui.community;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalvotix.AppHost;
import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.songengine.utils.SongFileUtils;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.karaoke.boomsing.R;
import com.midenix.songengine.utils.Md5Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * A published work's page: its audio played, the line of its lyrics that is sung, its slides and
 * its counters, and the listen counted on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class WorkDetailTest {

    /**
     * The user leaves the app: the work's page stops playing.
     */
    @After
    public void leave() {
        AppHost.quit();
    }

    @Test
    public void aWorkPlaysWithItsLyricLineSlidesAndCountersAndTheListenCounts() throws Exception {
        Application app = AppHost.boot();
        OtherDevice singer = Works.user();
        // Three bytes are enough, because the slide's bytes are only compared with them.
        byte[] picture = {9, 8, 7};
        // Uploads as the multipart part "image" and keeps the image id, which updateAvatar then
        // sets.
        String imageId = singer.uploads.uploadImage(MultipartBody.Part.createFormData("image", "me.png",
                RequestBody.create(MediaType.parse("image/png"), picture))).blockingFirst().getData().getImageId();
        singer.api.updateAvatar(imageId).blockingFirst();
        String workId = Works.published(singer.api);
        singer.api.favouriteWork(workId).blockingFirst();
        singer.api.postComment(workId, "my first", null, 0, null, null).blockingFirst();
        Works.signIn();

        WorkDetailActivity page = Works.open(app, workId);
        assertEquals("Quiet Rain", text(page, R.id.title));
        // Joins the three counters with spaces so that one assertion checks all of them at 1 after
        // the favourite and comment above.
        assertEquals("1 1 1", text(page, R.id.id_playNum) + " " + text(page, R.id.id_favouriteNum) + " "
                + text(page, R.id.id_commentNum1));
        await("the first line sung", () -> text(page, R.id.id_lyric).equals("Quiet rain upon my door"));
        // The pause button being shown means the work is playing.
        assertTrue(page.findViewById(R.id.exo_pause).isShown());
        String avatar = singer.api.getSelfUserInfo().blockingFirst().getData().getAvatar();
        // The slide's file comes from SongFileUtils with the MD5 of the avatar string the server
        // returns, so the path matches the file the page saves.
        File slide = SongFileUtils.getImageFile(Md5Utils.md5(avatar));
        await("the slide", slide::exists);
        assertArrayEquals(picture, Files.readAllBytes(slide.toPath()));
        // An empty query map lists the singer's works; the first one must carry one listen.
        assertEquals(1, singer.api.getUserWorks(Collections.emptyMap()).blockingFirst().getData().getWorks().get(0).getListenNum());
    }
}
