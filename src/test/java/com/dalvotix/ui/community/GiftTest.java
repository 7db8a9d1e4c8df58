/*
 * Checks gifts to a work sent from its detail page through the gift list and number picker. It
 * also checks what a send changes: the page's counts, the user's coins in the session and on the
 * server, the newest bill, the daily wealth ranking and the singer's popularity. Each test boots
 * the app, has Works publish a work by another user and sign the reader in, with or without coins,
 * then opens the work's page. Each picker is reached by a tap and taken as the next activity of
 * its class. Results on screen are polled with await rather than asserted at once.
 */
package com.dalvotix.ui.community;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.item;
import static com.dalvotix.AppHost.nextOf;
import static com.dalvotix.AppHost.tap;
import static com.dalvotix.AppHost.tapText;
import static com.dalvotix.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.dalvotix.AppHost;
import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.network.ApiService;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.GooglePayActivity;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.dalvotix.view.gift.GiftListActivity;
import com.dalvotix.view.gift.GiftSelectNumberActivity;
import com.karaoke.boomsing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Gifts to a work: sent from its page with the number picked, paid in coins on the server and in
 * the session; the senders' ranking of a work; too few coins for a gift.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class GiftTest {

    /**
     * The user leaves the app: the work's page stops playing.
     */
    @After
    public void leave() {
        // Runs after every test, passed or failed, so the open work page does not keep playing
        // into the next one.
        AppHost.quit();
    }

    @Test
    public void fiveRosesAreSentFromTheWorksPageAndPaidInCoins() throws Exception {
        Application app = AppHost.boot();
        OtherDevice singer = Works.user();
        String workId = Works.published(singer.api);
        // The reader starts with 300 coins, as the gift list shows below.
        String me = Works.signInWithCoins();
        WorkDetailActivity page = Works.open(app, workId);
        ApiService api = ServiceManager.INS.getMideNixService();

        tap(page, R.id.id_giftIconBtn);
        Activity gifts = nextOf(GiftListActivity.class);
        // Once loaded, the list shows the default gift's +10 popularity; each test waits for it
        // before acting.
        await("the gifts", () -> text(gifts, R.id.id_popularityNum_tv).equals("+10"));
        assertEquals("300", text(gifts, R.id.id_golds_iv));
        // The number picker opens as an activity of its own.
        tap(gifts, R.id.id_num_ll);
        Activity numbers = nextOf(GiftSelectNumberActivity.class);
        tapText(numbers, "5");
        // Picking 5 scales the gift's popularity: 5 × 10 = +50.
        assertEquals("+50", text(numbers, R.id.id_popularityNum_tv));
        tap(numbers, R.id.id_sendGift_tv);

        // Five gifts costing 50 coins in all put 50 coins and 5 gifts on the page, and the sender
        // shows in the page's gift list by nickname.
        await("the gift on the page", () -> text(page, R.id.id_goldsNum_tv).equals("50"));
        assertEquals("5", text(page, R.id.id_giftNum_tv));
        item(page, R.id.id_giftsRv, me);
        // 300 − 50 = 250 coins, both in the session's user and on the server, and the newest bill
        // records −50.
        assertEquals(250, UserSession.getInstance().getUser().getGold());
        assertEquals(250, api.getSelfUserInfo().blockingFirst().getData().getGold());
        assertEquals(-50, api.getBillList(20, null).blockingFirst().getData().getBills().get(0).getValue());
        // The value returned at sign-in is compared here as a nickname, as in the lists above.
        assertTrue(api.getWealthRanks("daily", 100, null).blockingFirst().getData().getRanks().stream()
                .anyMatch(rank -> me.equals(rank.getNickName())));
        // The singer's popularity rises by the same 50.
        assertEquals(50, singer.api.getSingerLevel(singer.userId).blockingFirst().getData().getPopularity());
    }

    @Test
    public void theSendersOfAWorkAreRankedByTheirCoinsOnItsPageAndItsRanking() throws Exception {
        Application app = AppHost.boot();
        // The work's singer is a separate user; big and small are the two senders, each given
        // coins before sending.
        String workId = Works.published(Works.user().api);
        OtherDevice big = Works.user();
        OtherDevice small = Works.user();
        Works.coins(big.api, big.userId);
        Works.coins(small.api, small.userId);
        // One microphone against two roses: the work's page lists the bigger sender, and the
        // ranking puts them first.
        big.api.sendGiftToWork(workId, "microphone", 1).blockingFirst();
        small.api.sendGiftToWork(workId, "rose", 2).blockingFirst();
        String me = Works.signInWithCoins();
        WorkDetailActivity page = Works.open(app, workId);
        String bigName = big.api.getSelfUserInfo().blockingFirst().getData().getNickName();
        item(page, R.id.id_giftsRv, bigName);

        tap(page, R.id.id_gift_turnRight);
        Activity ranking = nextOf(GiftRankActivity.class);
        assertEquals("1", text(item(ranking, R.id.id_recyclerview, bigName), R.id.id_rank_tv));
        // Before the reader gives anything, the tip says they have sent no gifts.
        await("the user's place", () -> text(ranking, R.id.id_user_tip_tv).equals(ranking.getString(R.string.sp_no_sent_gifts)));
        // 120 coins have been given to the work so far by the two senders.
        assertEquals("120", text(ranking, R.id.id_goldNum_tv));
        tap(ranking, R.id.giftButton_tv);
        Activity gifts = nextOf(GiftListActivity.class);
        await("the gifts", () -> text(gifts, R.id.id_popularityNum_tv).equals("+10"));
        // Sending the default gift from the ranking adds 10 coins, 120 → 130, and puts the reader
        // third of three senders; the tip is formatted with 1 and 3.
        tap(gifts, R.id.id_sendGift_tv);
        await("the user's new place", () -> text(ranking, R.id.id_user_tip_tv).equals(ranking.getString(R.string.sp_gifts_send_and_rank_top, 1, 3)));
        View list = ranking.findViewById(R.id.id_recyclerview);
        // The reader's row may lie below the visible rows, so each poll scrolls the list to its
        // end before looking for the nickname.
        await("the user in the ranking", () -> {
            AppHost.scrollToEnd(list);
            return AppHost.says(list, me);
        });
        assertEquals("3", text(item(ranking, R.id.id_recyclerview, me), R.id.id_rank_tv));
        assertEquals("130", text(ranking, R.id.id_goldNum_tv));
    }

    @Test
    public void aGiftBeyondTheUsersCoinsOpensThePayScreenAndIsRefused() throws Exception {
        Application app = AppHost.boot();
        String workId = Works.published(Works.user().api);
        // A plain sign-in: the test relies on this reader lacking the coins for the default gift.
        Works.signIn();
        WorkDetailActivity page = Works.open(app, workId);
        tap(page, R.id.id_giftIconBtn);
        Activity gifts = nextOf(GiftListActivity.class);
        await("the gifts", () -> text(gifts, R.id.id_popularityNum_tv).equals("+10"));
        tap(gifts, R.id.id_sendGift_tv);

        // Instead of sending, the app opens the pay screen and passes the 10 coins the gift needs
        // as reachCoins.
        Activity pay = nextOf(GooglePayActivity.class);
        assertEquals(10, pay.getIntent().getExtras().getInt("reachCoins"));
        ApiService api = ServiceManager.INS.getMideNixService();
        // A direct send of a rose is refused by the server with 11003, and the work has no gift
        // senders afterwards.
        assertEquals(11003, api.sendGiftToWork(workId, "rose", 1).blockingFirst().getCode());
        assertEquals(0, api.getGiftUsers(workId, 20, 0).blockingFirst().getData().getUsers().size());
    }
}
