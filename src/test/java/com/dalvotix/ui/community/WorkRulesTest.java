/*
 * Robolectric tests that boot the app against the server replacement and publish a work from
 * another user's device through the Works helpers, then check how the work's page and the server
 * API treat it. Each test starts with AppHost.boot, and the @After hook quits the app after each
 * test. UI outcomes are read through the toast helper, which waits for a string resource to become
 * the latest toast. Server-only rules are read from the response codes that each OtherDevice's own
 * API client gets back.
 */
package com.dalvotix.ui.community;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.tap;
import static com.dalvotix.AppHost.tapInDialog;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.dalvotix.AppHost;
import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.ui.SplashActivity;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.karaoke.boomsing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * The rules around a work: a deleted work (code 10402) on the page that shows it, an empty
 * comment, and what only the author of a work or a comment may do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class WorkRulesTest {

    /**
     * The user leaves the app: the work's page stops playing.
     */
    @After
    public void leave() {
        AppHost.quit();
    }

    /**
     * Polls through AppHost.await until the latest toast's text equals the resource's string, so a
     * toast raised after an asynchronous server reply is still caught; only the most recent toast
     * is compared, never earlier ones.
     */
    private static void toast(WorkDetailActivity page, int text) {
        await("the toast " + page.getString(text), () -> page.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aWorkDeletedWhileItsPageIsOpenRefusesFavouritesAndCommentsAndItsLinkSaysItIsGone() throws Exception {
        Application app = AppHost.boot();
        OtherDevice singer = Works.user();
        String workId = Works.published(singer.api);
        Works.signIn();
        WorkDetailActivity page = Works.open(app, workId);
        // The work is deleted on the server only after its page has loaded, so the open page still
        // shows it while the actions below reach the server.
        singer.api.deleteWork(workId).blockingFirst();

        // Favouriting and then commenting are each expected to fail on the server and raise their
        // own toast, in this order.
        tap(page, R.id.id_favouriteIconBtn);
        toast(page, R.string.sp_request_error);
        Works.comment(page, "Still there?");
        toast(page, R.string.sp_submit_failed);
        // Opening the same link again starts a fresh page through the splash screen, and this time
        // the work is already gone when it loads.
        AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("boomsing://share/workDetail?workId=" + workId))
                .setClass(app, SplashActivity.class));
        WorkDetailActivity gone = AppHost.nextOf(WorkDetailActivity.class);
        toast(gone, R.string.sp_the_cover_non_exist);
        toast(gone, R.string.sp_network_toast_content);
    }

    @Test
    public void anEmptyCommentIsRefusedByTheDialogAndByTheServer() throws Exception {
        Application app = AppHost.boot();
        OtherDevice singer = Works.user();
        String workId = Works.published(singer.api);
        Works.signIn();
        WorkDetailActivity page = Works.open(app, workId);
        tap(page, R.id.id_commentIconBtn);
        // Sending with the input left empty is refused by the dialog itself.
        tapInDialog("Dialog comment send", R.id.dialog_comment_send);
        toast(page, R.string.sp_comment_must_exist);

        // The same empty text posted straight to the API expects code 10001, and the count of zero
        // after it shows that neither path stored a comment.
        assertEquals(10001, singer.api.postComment(workId, "", null, 0, null, null).blockingFirst().getCode());
        assertEquals(0, singer.api.getWorkComments(workId, null).blockingFirst().getData().getComments().size());
    }

    @Test
    public void onlyItsAuthorChangesOrDeletesAWorkOrAComment() throws Exception {
        AppHost.boot();
        OtherDevice author = Works.user();
        OtherDevice other = Works.user();
        String workId = Works.published(author.api);
        // The author's own comment, whose id the other user then tries to delete.
        String commentId = author.api.postComment(workId, "mine", null, 0, null, null).blockingFirst().getData().getCommentId();
        // Form fields for modifyWork: the work's id and a secret field of "1"; the same map is
        // sent first by the other user, then by the author.
        Map<String, String> secret = new HashMap<>();
        secret.put("workId", workId);
        secret.put("secret", "1");

        // Modifying the work, deleting it and deleting the author's comment are each expected to
        // return 10420 for the non-author.
        assertEquals(10420, other.api.modifyWork(secret).blockingFirst().getCode());
        assertEquals(10420, other.api.deleteWork(workId).blockingFirst().getCode());
        assertEquals(10420, other.api.deleteComment(commentId).blockingFirst().getCode());
        // A comment from the other user carrying "no-such" as its third argument expects 10410.
        assertEquals(10410, other.api.postComment(workId, "re", "no-such", 0, null, null).blockingFirst().getCode());
        // Only once the author's own modifyWork has set the secret field does the other user's
        // read return 10470; the final count of 1 shows the author's comment survived the other
        // user's delete attempt.
        author.api.modifyWork(secret).blockingFirst();
        assertEquals(10470, other.api.getWorkDetail(workId).blockingFirst().getCode());
        assertEquals(1, author.api.getWorkComments(workId, null).blockingFirst().getData().getComments().size());
    }
}
