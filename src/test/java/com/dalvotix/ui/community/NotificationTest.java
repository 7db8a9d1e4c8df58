/*
 * Checks four kinds of action by another user, one each of a comment, a favourite, a follow and a
 * gift. Together they raise the messages badge to 4, show on the tab's pages 1 to 4 in that order,
 * and all read as zero on the server once viewed. The test ends on the editors' recommendations,
 * tapping one and checking the music id that the song page receives.
 */
package com.dalvotix.ui.community;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.next;
import static com.dalvotix.AppHost.nextOf;
import static com.dalvotix.AppHost.page;
import static com.dalvotix.AppHost.says;
import static com.dalvotix.AppHost.signIn;
import static com.dalvotix.AppHost.tap;
import static com.dalvotix.AppHost.tapText;
import static com.dalvotix.AppHost.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.bean.CommonInfo;
import com.dalvotix.network.ApiService;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.ui.song.SongDetailActivity;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The messages tab from the app's start: what another user did to the user's work and to the user
 * (a comment, a favourite, a follow, a gift) counted on the tab's badge, listed on its pages and
 * read there; and the editors' recommendations, each leading to what it recommends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class NotificationTest {

    @Test
    public void aCommentAFavouriteAFollowAndAGiftAreCountedListedAndRead() throws Exception {
        boot();
        String me = signIn("8230000201", "noticed singer");
        ApiService api = ServiceManager.INS.getMideNixService();
        String workId = OtherDevice.publish(api, "m4", "0", new byte[64]);
        OtherDevice fan = new OtherDevice("8230000202", "Notice fan");
        fan.api.postComment(workId, "Goosebumps", null, 0, null, null).blockingFirst();
        fan.api.favouriteWork(workId).blockingFirst();
        fan.api.followUser(me).blockingFirst();
        // The fan needs coins before the rose can be sent.
        Works.coins(fan.api, fan.userId);
        fan.api.sendGiftToWork(workId, "rose", 1).blockingFirst();
        MainActivity main = (MainActivity) launch();
        await("the badge", () -> text(main, R.id.message_count).equals("4"));
        tap(main, R.id.tab_message);
        View messages = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(MainActivity.TAB_MESSAGE)).getView();

        // One expected text per page, at index page − 1; the gift row is formatted with the work's
        // title.
        String[] shown = {main.getString(R.string.sp_commented_on_you_cover) + ": Goosebumps",
                main.getString(R.string.sp_liked_your_cover), "Notice fan",
                main.getString(R.string.sp_gift_sent_to_cover, "Quiet Rain")};
        for (int tab = 1; tab <= 4; tab++) {
            View list = page(messages, tab);
            String text = shown[tab - 1];
            // text is declared inside the loop, so the lambda captures a fresh effectively final
            // value on each pass.
            await("the row that says " + text, () -> says(list, text));
        }
        // All four pages have been shown, so everything is read and the badge disappears.
        await("the badge cleared", () -> !main.findViewById(R.id.message_count).isShown());
        CommonInfo.FeedCountsBean counts = api.getCommonInfo().blockingFirst().getData().getFeedCounts();
        // The server's four unread counts add up to zero.
        assertEquals(0, counts.getWorkComment() + counts.getWorkFavourite() + counts.getFollower() + counts.getGift());

        tap(main, R.id.id_recommend);
        // Tapped by its text in the activity that the recommend button opened.
        tapText(next(), "New in the song book: River of Gold>>");
        // The recommendation leads to the song page with music id m2.
        assertEquals("m2", nextOf(SongDetailActivity.class).getIntent().getStringExtra("musicId"));
    }
}
