/*
 * Drives the app from its start to check the community tab's followed feed, with other users
 * acting through OtherDevice. Each test first builds who follows whom and who published what
 * through those users' APIs. Then it signs in and follows through the session's service, and only
 * then opens the feed, so the page loads with that state in place. The feed page holds two lists:
 * id_recyclerview for the recommended users of an empty feed, and recyclerView for work cards.
 */
package com.dalvotix.ui.community;

import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.page;
import static com.dalvotix.AppHost.says;
import static com.dalvotix.AppHost.signIn;
import static com.dalvotix.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvotix.AppHost;
import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.bean.RecommendUser;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.ui.community.adapter.UnfollowedUserAdapter;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The rules of the followed feed: a feed empty of news recommends first whom the followed users
 * follow, then the singers of the editors' picks, never oneself nor those followed; and a work
 * gone from the feed keeps its place for the next cards' comments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class FeedRulesTest {

    /**
     * From the app's start as the signed-in user, the community tab's feed page.
     */
    private static View feed() {
        MainActivity main = (MainActivity) launch();
        // Tapping the tab first shows the fragment looked up next by the tab's number as its tag;
        // page 1 of that view is the followed feed.
        tap(main, R.id.tab_community);
        return page(main.getSupportFragmentManager().findFragmentByTag(String.valueOf(MainActivity.TAB_COMMUNITY)).getView(), 1);
    }

    @Test
    public void anEmptyFeedRecommendsWhomTheFollowedFollowThenThePicksSingers() throws Exception {
        boot();
        OtherDevice quiet = new OtherDevice("8230000401", "Quiet friend");
        OtherDevice theirs = new OtherDevice("8230000402", "Friend's friend");
        OtherDevice known = new OtherDevice("8230000403", "Known friend");
        // Quiet follows both the friend's friend and the known friend, so both are followed by
        // someone the reader is about to follow.
        quiet.api.followUser(theirs.userId).blockingFirst();
        quiet.api.followUser(known.userId).blockingFirst();
        // This singer has no tie to the reader, yet the test expects them recommended second,
        // through the work published here.
        new OtherDevice("8230000404", "Pick singer").publish("m9", "0", new byte[64]);
        String me = signIn("8230000405", "rule reader");
        // The reader follows quiet and known, so known is left out as already followed, while the
        // friend's friend stays a candidate.
        ServiceManager.INS.getMideNixService().followUser(quiet.userId).blockingFirst();
        ServiceManager.INS.getMideNixService().followUser(known.userId).blockingFirst();
        // Quiet follows the reader back, so the reader is also among whom the followed follow and
        // has to be left out as oneself.
        quiet.api.followUser(me).blockingFirst();

        RecyclerView list = AppHost.within(feed(), R.id.id_recyclerview);
        View first = AppHost.row(list, "Friend's friend");
        // The first recommendation carries the label for a user followed by someone the reader
        // follows.
        assertTrue(says(first, list.getContext().getString(R.string.sp_recuser_follow)));
        AppHost.row(list, "Pick singer");
        // The adapter's whole list is checked, not only the rows laid out on screen.
        List<RecommendUser> shown = ((UnfollowedUserAdapter) list.getAdapter()).getUsers();
        // Only the first two places are pinned: the friend's friend before the pick singer,
        // whatever follows them.
        assertEquals("Friend's friend, Pick singer", shown.stream().limit(2).map(RecommendUser::getNickname)
                .collect(Collectors.joining(", ")));
        // Neither the already followed user nor the reader may appear anywhere in the list.
        assertTrue(shown.stream().noneMatch(user -> user.getUserId().equals(known.userId) || user.getUserId().equals(me)));
    }

    @Test
    public void aTransmittedWorkDeletedSinceKeepsItsPlaceForTheNextCardsComments() throws Exception {
        boot();
        OtherDevice friend = new OtherDevice("8230000501", "Feed friend");
        String own = friend.publish("m1", "0", new byte[64]);
        // A fan's comment on the friend's own work, which must still show under that work's card.
        new OtherDevice("8230000502", "Feed fan").api.postComment(own, "Still here", null, 0, null, null).blockingFirst();
        OtherDevice other = new OtherDevice("8230000503", "Gone singer");
        String gone = other.publish("m2", "0", new byte[64]);
        // The friend passes the other singer's work on as news, and the work is then deleted, so
        // the feed holds a news item whose work is gone.
        friend.api.createNews(gone, "Hear this", "news_transmit").blockingFirst();
        other.api.deleteWork(gone).blockingFirst();
        signIn("8230000504", "gone reader");
        ServiceManager.INS.getMideNixService().followUser(friend.userId).blockingFirst();

        // The reader follows someone, so the feed shows cards in recyclerView rather than the
        // recommendations' list.
        RecyclerView list = feed().findViewById(R.id.recyclerView);
        AppHost.row(list, "Hear this");
        // The news row of the deleted work still appears, and the next card still shows its
        // comment, prefixed with the commenter's nickname.
        AppHost.row(list, "Feed fan: Still here");
    }
}
