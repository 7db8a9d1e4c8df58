/*
 * Robolectric tests of publishing a kept take, plus one plain check of ProgressRequestBody.
 * keptTakes prepares a signed-in user with two uploaded images and a stored take and taps upload
 * on the kept-takes page, after which the tests drive ShareActivity. pick chooses images in the
 * album screen and hands its result back, and work reads the published work back from the server
 * by its id. The take's local record connects the two sides: once its uploaded flag is set, its
 * work id names the work on the server.
 */
package com.dalvotix.ui.song;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.AppHost;
import com.dalvotix.TestApp;
import com.dalvotix.bean.Work;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.dao.LocalRecordDao;
import com.dalvotix.ormlite.model.LocalRecord;
import com.dalvotix.uploads.ProgressRequestBody;
import com.dalvotix.ui.MainActivity;
import com.facebook.FacebookActivity;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;

/**
 * Publishing a kept take: its page (description, cover, slides from the user's images, privacy),
 * the upload to the server replacement in two steps, followed by the feed's banner, which offers
 * the new work's share at its end, as does the share page that the upload's end opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PublishTest {

    /**
     * The local records of a signed-in user who has the take and two images in the gallery.
     */
    private static MainActivity keptTakes(String mobile, LocalRecord[] take) throws Exception {
        AppHost.boot();
        AppHost.signIn(mobile, "publisher" + mobile);
        // Two images are uploaded, one byte each (0 and 1), so the gallery holds two distinct
        // files.
        for (int i = 0; i < 2; i++) {
            ServiceManager.INS.getUploadService().uploadImage(MultipartBody.Part.createFormData("image", "photo.png",
                    RequestBody.create(MediaType.parse("image/png"), new byte[]{(byte) i}))).blockingFirst();
        }
        // The take is handed back through the one-element array because the method returns the
        // main screen.
        take[0] = Songs.keptTake("m4", "Quiet Rain", 31000);
        MainActivity main = (MainActivity) AppHost.launch();
        ((ViewGroup) main.findViewById(R.id.nts)).getChildAt(2).performClick();
        AppHost.tap(main, R.id.id_uploadbtn);
        return main;
    }

    /**
     * Picks the gallery's first images in the album screen the publish page opened.
     */
    private static void pick(ShareActivity share, int count) {
        Activity albums = AppHost.nextOf(SelectAlbumsActivity.class);
        RecyclerView grid = albums.findViewById(R.id.rv_albums);
        // after the camera's cell, the newest image first
        AppHost.await("the gallery", () -> grid.findViewHolderForAdapterPosition(2) != null);
        for (int i = 1; i <= count; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_photo).performClick();
        }
        AppHost.tap(albums, R.id.id_complete_btn);
        // AppHost.returnResult passes the album screen's result to the publish page.
        AppHost.returnResult(albums, share);
    }

    private static Work work(String workId) {
        return ServiceManager.INS.getMideNixService().getWorkDetail(workId).blockingFirst().getData().getWork();
    }

    @Test
    public void aTakeIsPublishedPrivatelyWithItsCoverSlidesAndDescriptionAndUploaded() throws Exception {
        LocalRecord[] take = new LocalRecord[1];
        keptTakes("8070000001", take);
        ShareActivity share = AppHost.nextOf(ShareActivity.class);
        AppHost.type(share, R.id.edit_text, "Sung in the rain");
        // Slides are picked first (two images), then the cover (one); because both picks start at
        // the same image, the cover is expected to equal the first slide.
        AppHost.tap(share, R.id.id_slideBox);
        pick(share, 2);
        AppHost.tap(share, R.id.id_shareCover);
        pick(share, 1);
        // Swiping the slide switch's box makes the work private, which isIsPrivate checks below.
        AppHost.swipe(share.findViewById(R.id.id_slideswitch).findViewById(R.id.box));
        AppHost.tap(share, R.id.id_submit);

        AppHost.await("the upload", () -> LocalRecordDao.getInstance().queryForId(take[0].getId()).getUploaded());
        Work work = work(LocalRecordDao.getInstance().queryForId(take[0].getId()).getWorkId());
        assertTrue(work.isIsPrivate());
        assertEquals("Sung in the rain", work.getDescription());
        assertEquals(2, work.getSlides().size());
        assertEquals(work.getSlides().get(0), work.getCover());
        // The stored resource is fetched over HTTP and compared byte for byte with the local take
        // file, so the upload must leave the audio unchanged.
        byte[] played = new OkHttpClient().newCall(new Request.Builder().url(work.getResource()).build()).execute().body().bytes();
        assertArrayEquals(Files.readAllBytes(new File(take[0].getFilePath()).toPath()), played);
    }

    /**
     * The client writes a body again when it retries the request on a new connection.
     */
    @Test
    public void anUploadsBodyWrittenAgainGoesWholeToTheNewSinkAndCountsFromZero() throws Exception {
        // counted keeps the last completeSize that the listener reported.
        long[] counted = new long[1];
        ProgressRequestBody body = new ProgressRequestBody(RequestBody.create(MediaType.parse("audio/aac"),
                new byte[]{1, 2, 3}), (completeSize, totalSize, end) -> counted[0] = completeSize);
        // The first write goes to a discarded buffer; the second stands for a retry and must write
        // all 3 bytes and report 3, not the 6 a count carried over from the first write would
        // give.
        body.writeTo(new Buffer());
        Buffer retry = new Buffer();
        body.writeTo(retry);
        assertEquals(3, retry.size());
        assertEquals(3, counted[0]);
    }

    @Test
    public void theFeedsBannerFollowsTheUploadAndTheNewWorkIsSharedFromItsPageAndTheBanner() throws Exception {
        Application app = AppHost.boot();
        // A package named com.whatsapp is registered so that the share page's WhatsApp option has
        // an app to send to.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        LocalRecord[] take = new LocalRecord[1];
        keptTakes("8070000002", take);
        AppHost.tap(AppHost.nextOf(ShareActivity.class), R.id.id_submit);

        View banner = AppHost.nextOf(MainActivity.class).findViewById(R.id.upload_listen_view);
        // The upload can end before the banner shows its progress, so only its end is awaited.
        AppHost.await("the upload's end", () -> AppHost.says(banner, "Upload success"));
        // The banner's name is expected as the song's name with a trailing hyphen.
        assertEquals("Quiet Rain-", ((TextView) banner.findViewById(R.id.name)).getText().toString());
        Work work = work(LocalRecordDao.getInstance().queryForId(take[0].getId()).getWorkId());
        // The upload's end also opens the share-select page, whose song name has no hyphen.
        ShareSelectActivity select = AppHost.nextOf(ShareSelectActivity.class);
        assertEquals("Quiet Rain", AppHost.text(select, R.id.song_name));
        AppHost.tap(select, R.id.share_whatsapp);
        // The WhatsApp intent is read back from the shadow application without running; its text
        // must contain the work's share link.
        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp", shared.getPackage());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(work.getShareLink()));
        // The Facebook option in the dialog starts FacebookActivity; the link in its
        // method-arguments bundle only has to start with the share link, so more may follow it.
        AppHost.tapInDialog("Facebook", R.id.facebook);
        Intent facebook = shadowOf(app).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        String link = facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link");
        assertTrue(link.startsWith(work.getShareLink()));
    }
}
