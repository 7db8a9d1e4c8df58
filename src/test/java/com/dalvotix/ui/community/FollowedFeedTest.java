package com.dalvotix.ui.community;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.page;
import static com.dalvotix.AppHost.says;
import static com.dalvotix.AppHost.signIn;
import static com.dalvotix.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalvotix.AppHost;
import com.dalvotix.FlagCache;
import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.ui.MainActivity;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The followed feed from the app's start: a user who follows no one is shown singers to follow
 * (those of the editors' picks), and once one is followed the feed shows their works, each card
 * with its comments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class FollowedFeedTest {

    @Test
    public void aRecommendedSingerFollowedFromTheEmptyFeedFillsItWithTheirWorks() throws Exception {
        boot();
        OtherDevice singer = new OtherDevice("8230000101", "Feed singer");
        // "City Lights" is one of the editors' picks
        String workId = singer.publish("m5", "0", new byte[64]);
        singer.api.postComment(workId, "My best take", null, 0, null, null).blockingFirst();
        signIn("8230000102", "feed reader");
        MainActivity main = (MainActivity) launch();
        tap(main, R.id.tab_community);
        View home = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(MainActivity.TAB_COMMUNITY)).getView();
        View feed = page(home, 1);

        View row = AppHost.row(AppHost.within(feed, R.id.id_recyclerview), "Feed singer");
        assertTrue(says(row, main.getString(R.string.sp_recuser_editor)));
        row.findViewById(R.id.id_buttonFollow).performClick();
        await("the follow", () -> Boolean.TRUE.equals(FlagCache.flags.get(singer.userId)));
        page(home, 2);
        page(home, 1);
        View card = WorkCardTest.card(feed.findViewById(R.id.recyclerView), "Feed singer");
        assertEquals("City Lights", AppHost.text(card, R.id.id_musicname));
        await("the card's comment", () -> says(card.findViewById(R.id.id_commentsRv), "Feed singer: My best take"));
    }
}
