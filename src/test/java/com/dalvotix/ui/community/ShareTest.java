/*
 * Shares a published work from its detail page through four channels of the share dialog and
 * checks each hand-off: the clipboard, an intent to WhatsApp, Facebook's own activity and the
 * in-app post screen. A package named com.whatsapp is installed in Robolectric's package manager
 * first, so the app finds WhatsApp present. The work's share link is fetched from the server and
 * compared with what each channel receives. The test ends by polling the server until the comment
 * and share counts both reach two. The after hook quits the app.
 */
package com.dalvotix.ui.community;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.item;
import static com.dalvotix.AppHost.nextOf;
import static com.dalvotix.AppHost.tap;
import static com.dalvotix.AppHost.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.dalvotix.AppHost;
import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.bean.Comment;
import com.dalvotix.bean.Work;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.dalvotix.ui.user.InstationShare;
import com.facebook.FacebookActivity;
import com.karaoke.boomsing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A work shared from its page on each channel of the share dialog: the link copied, WhatsApp,
 * Facebook and the user's feed in the app; the shares that complete count on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ShareTest {

    /**
     * The user leaves the app: the work's page stops playing.
     */
    @After
    public void leave() {
        AppHost.quit();
    }

    /**
     * Passed with every dialog tap so that tapInDialog acts on the share dialog.
     */
    private static final String DIALOG = "Sharedialog cancel";

    @Test
    public void aWorkIsSharedByLinkWhatsAppFacebookAndTheUsersFeed() throws Exception {
        Application app = AppHost.boot();
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Registers the package with Robolectric's package manager, so the app sees WhatsApp as
        // installed.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        OtherDevice singer = Works.user();
        String workId = Works.published(singer.api);
        Works.signIn();
        WorkDetailActivity page = Works.open(app, workId);
        // Each channel's text is compared with this link by startsWith or contains, since the text
        // shared may hold more than the link.
        String link = singer.api.getWorkDetail(workId).blockingFirst().getData().getWork().getShareLink();

        tap(page, R.id.id_shareIconBtn);
        // The dialog stays open after copying, because the WhatsApp tap follows without reopening
        // it.
        tapInDialog(DIALOG, R.id.sharedialog_copy);
        assertEquals(page.getString(R.string.sp_copy_link_done), ShadowToast.getTextOfLatestToast());
        assertTrue(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString().startsWith(link));
        tapInDialog(DIALOG, R.id.sharedialog_whatsapp);
        // getNextStartedActivity returns the intent the app started; its package must point it at
        // WhatsApp.
        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp", shared.getPackage());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(link));
        // The page's list is expected to hold a row with the text for a share to WhatsApp.
        item(page, R.id.id_recyclerview, page.getString(R.string.sp_transmit_cover_to_whatsapp));
        // Unlike after copying, the dialog has to be opened again here, both for Facebook and
        // later for the feed.
        tap(page, R.id.id_shareIconBtn);
        tapInDialog(DIALOG, R.id.sharedialog_facebook);
        Intent facebook = shadowOf(app).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        // The Facebook SDK passes its arguments in a bundle extra, and the link sits in that
        // bundle's "params".
        assertTrue(facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params")
                .getString("link").startsWith(link));

        tap(page, R.id.id_shareIconBtn);
        tapInDialog(DIALOG, R.id.sharedialog_instation);
        // nextOf returns the post screen that the feed channel started.
        Activity post = nextOf(InstationShare.class);
        AppHost.type(post, R.id.id_shareContent, "Sing along");
        tap(post, R.id.id_submit);
        // Polls the work's detail from the singer's device until both counts equal exactly two.
        await("the post's comment and the shares on the server", () -> {
            Work work = singer.api.getWorkDetail(workId).blockingFirst().getData().getWork();
            return work.getCommentNum() == 2 && work.getTransmitNum() == 2;
        });
        List<Comment> comments = singer.api.getWorkComments(workId, null).blockingFirst().getData().getComments();
        // The post's text is expected as the first comment the server returns.
        assertEquals("Sing along", comments.get(0).getContent());
    }
}
