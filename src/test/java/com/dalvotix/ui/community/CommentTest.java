/*
 * Has a second user publish a work and post six comments through its API, then signs in through
 * Works and drives the work's page. The final checks read the comments back from the server, which
 * lists them newest first.
 */
package com.dalvotix.ui.community;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.item;
import static com.dalvotix.AppHost.says;
import static com.dalvotix.AppHost.tapInDialog;
import static com.dalvotix.AppHost.text;
import static com.dalvotix.AppHost.typeInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;

import com.dalvotix.AppHost;
import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.bean.Comment;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.karaoke.boomsing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Comments on a work's page: the next page loaded after the last comment shown, a comment posted,
 * a reply to someone else's, and one's own deleted after a confirmation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CommentTest {

    /**
     * The user leaves the app: the work's page stops playing.
     */
    @After
    public void leave() {
        AppHost.quit();
    }

    @Test
    public void commentsArePagedPostedRepliedToAndDeleted() throws Exception {
        Application app = AppHost.boot();
        OtherDevice singer = Works.user();
        String workId = Works.published(singer.api);
        for (int i = 1; i <= 6; i++) {
            singer.api.postComment(workId, "note " + i, null, 0, null, null).blockingFirst();
        }
        Works.signIn();
        WorkDetailActivity page = Works.open(app, workId);
        View list = page.findViewById(R.id.id_recyclerview);
        item(page, R.id.id_recyclerview, "note 6");
        // The first page shows the newest comment but not the oldest, and scrolling the page to
        // its end must load the next page, which holds note 1.
        assertFalse(says(list, "note 1"));
        AppHost.scrollToEnd(page.findViewById(R.id.id_scrollview));
        item(page, R.id.id_recyclerview, "note 1");

        Works.comment(page, "Lovely");
        item(page, R.id.id_recyclerview, "Lovely");
        // Clicking someone else's comment text opens the reply dialog, while the long click below
        // on one's own comment asks to delete it.
        item(page, R.id.id_recyclerview, "note 5").findViewById(R.id.id_content).performClick();
        typeInDialog(R.id.dialog_comment_content, "Thanks");
        tapInDialog("Dialog comment send", R.id.dialog_comment_send);
        item(page, R.id.id_recyclerview, "Thanks");
        // The six notes, the new comment and the reply make 8, and deleting "Lovely" brings the
        // count to 7.
        assertEquals("8", text(page, R.id.id_commentNum1));

        item(page, R.id.id_recyclerview, "Lovely").findViewById(R.id.id_content).performLongClick();
        tapInDialog(page.getString(R.string.sp_sure_delete_comment), R.id.dialog_btn_positive);
        await("the comment gone", () -> !says(list, "Lovely"));
        assertEquals("7", text(page, R.id.id_commentNum1));
        List<Comment> kept = singer.api.getWorkComments(workId, null).blockingFirst().getData().getComments();
        // With "Lovely" deleted, the server's list starts with the reply and note 6. kept.get(2),
        // note 5, is the comment the reply points to by id and whose author's nickname it carries.
        assertEquals("Thanks note 6", kept.get(0).getContent() + " " + kept.get(1).getContent());
        assertEquals(kept.get(2).getCommentId(), kept.get(0).getRepliedCommentId());
        assertEquals(singer.api.getSelfUserInfo().blockingFirst().getData().getNickName(), kept.get(0).getRepliedUserNickname());
    }
}
