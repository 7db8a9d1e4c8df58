package com.dalvotix.ui.community;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.page;
import static com.dalvotix.AppHost.says;
import static com.dalvotix.AppHost.signIn;
import static com.dalvotix.AppHost.tap;

import android.view.View;

import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.MainActivity;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The community tab from the app's start: the editors' picks, the followed feed and the newest
 * works, each card with the latest comment and gift senders that others left on its work through
 * the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CommunityHomeTest {

    @Test
    public void thePicksTheFeedAndTheNewestWorksShowEachCardsCommentsAndGifts() throws Exception {
        boot();
        OtherDevice singer = new OtherDevice("8230000001", "Home singer");
        // "Dance Till Dawn" is one of the editors' picks
        String workId = singer.publish("m3", "0", new byte[64]);
        OtherDevice fan = new OtherDevice("8230000002", "Home fan");
        fan.api.postComment(workId, "Encore!", null, 0, null, null).blockingFirst();
        Works.coins(fan.api, fan.userId);
        fan.api.sendGiftToWork(workId, "rose", 1).blockingFirst();
        signIn("8230000003", "home viewer");
        ServiceManager.INS.getMideNixService().followUser(singer.userId).blockingFirst();
        MainActivity main = (MainActivity) launch();
        tap(main, R.id.tab_community);
        View home = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(MainActivity.TAB_COMMUNITY)).getView();

        for (int tab : new int[]{0, 1, 2}) {
            View list = page(home, tab);
            await("the card's comment and gift sender", () -> {
                View card = WorkCardTest.card(list, "Home singer");
                return says(card.findViewById(R.id.id_commentsRv), "Home fan: Encore!")
                        && card.findViewById(R.id.id_favouriteCon).isShown();
            });
        }
    }
}
