/*
 * Plays a newly published work from its card on the community tab's recent page and checks play,
 * pause, the play count and the level button. The public static helpers communityPage and card are
 * shared with other tests: communityPage switches the tab's pager, and card climbs from the view
 * showing a text to the card's root. Before the app starts, Robolectric's ShadowMediaPlayer is
 * given the work's resource, so the player can prepare it. The server's listen count is read after
 * a pause and resume and must still be one.
 */
package com.dalvotix.ui.community;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.nextOf;
import static com.dalvotix.AppHost.says;
import static com.dalvotix.AppHost.signIn;
import static com.dalvotix.AppHost.tap;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.AppHost;
import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.bean.Work;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.ui.user.SingerLevelActivity;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A work on a card of the community's lists: played and paused on the card, its play counted
 * once on the server, and its singer's level a tap away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class WorkCardTest {

    /**
     * Opens the community tab's page (0 picks, 1 feed, 2 recent) and returns the tab's view.
     */
    public static View communityPage(MainActivity main, int page) {
        tap(main, R.id.tab_community);
        // The tab's fragment is looked up by a tag made from the tab's constant as a string.
        View home = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(MainActivity.TAB_COMMUNITY)).getView();
        ((ViewGroup) home.findViewById(R.id.nts)).getChildAt(page).performClick();
        return home;
    }

    /**
     * The card of a list that shows the text, once the list shows it.
     */
    public static View card(View list, String shown) {
        // find returns null until the text is on screen, so the wait retries until the list holds
        // it; the second call then fetches that view.
        await("a card that says " + shown, () -> AppHost.find(list, shown) != null);
        View card = AppHost.find(list, shown);
        // Climbs parents until it reaches the view with id id_rootview; the shown text must sit
        // inside such a view for the climb to end there.
        while (card.getId() != R.id.id_rootview) {
            card = (View) card.getParent();
        }
        return card;
    }

    @Test
    public void aRecentWorkIsPlayedOnItsCardCountedOnceAndLeadsToItsSingersLevel() throws Exception {
        boot();
        OtherDevice singer = new OtherDevice("8120000001", "Card singer");
        String workId = singer.publish("m1", "0", new byte[64]);
        // Picks the new work out of the latest list by its id, to learn the resource it plays
        // from.
        Work work = singer.api.fetchLatestWorks(null, false).blockingFirst().getData().getLatests().stream()
                .filter(listed -> listed.getWorkId().equals(workId)).findFirst().get();
        // MediaInfo gives a duration of 31000 ms and no preparation delay, so playback can start
        // at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(work.getResource()), new ShadowMediaPlayer.MediaInfo(31000, 0));
        signIn("8120000002", "card listener");
        MainActivity main = (MainActivity) launch();
        // Page 2 is the recent list; the card is the one that shows the singer's nickname.
        View card = card(communityPage(main, 2), "Card singer");
        assertEquals("Morning Light", ((TextView) card.findViewById(R.id.id_musicname)).getText().toString());

        card.findViewById(R.id.id_play_iv).performClick();
        // One wait covers both: the pause button shows and the play count reads "1".
        await("the work to play and its play counted", () -> card.findViewById(R.id.id_pause_iv).isShown()
                && says(card.findViewById(R.id.id_playNum), "1"));
        card.findViewById(R.id.id_pause_iv).performClick();
        await("the work paused", () -> card.findViewById(R.id.id_play_iv).isShown());
        card.findViewById(R.id.id_play_iv).performClick();
        // Resuming after the pause must show the pause button again.
        await("the work to play on", () -> card.findViewById(R.id.id_pause_iv).isShown());
        // the server counts one play, as the card does, however often it is paused
        assertEquals(1, singer.api.fetchLatestWorks(null, false).blockingFirst().getData().getLatests().stream()
                .filter(listed -> listed.getWorkId().equals(workId)).findFirst().get().getListenNum());
        // The level button opens SingerLevelActivity for the card's singer, passing the id in the
        // "userId" extra.
        card.findViewById(R.id.id_level_iv).performClick();
        assertEquals(singer.userId, nextOf(SingerLevelActivity.class).getIntent().getStringExtra("userId"));
    }
}
