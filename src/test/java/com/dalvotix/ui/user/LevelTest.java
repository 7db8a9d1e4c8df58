/*
 * Drives the app under Robolectric from sign-in to the me tab, opens the singer level and wealth
 * level screens in turn, and waits for each to show what the next level takes. It then queries the
 * rank and level endpoints directly through ApiService. AppHost's static helpers carry the flow:
 * boot comes before signIn, launch gives the main screen, tap opens a screen, next returns the
 * activity it started, and await polls until a condition holds.
 */
package com.dalvotix.ui.user;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.next;
import static com.dalvotix.AppHost.signIn;
import static com.dalvotix.AppHost.tap;
import static com.dalvotix.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.dalvotix.TestApp;
import com.dalvotix.network.ApiService;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.view.EasyStatusView;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The user's singer and wealth levels and the wealth ranks, from the me tab, against the server
 * replacement's level tables.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LevelTest {

    @Test
    public void theLevelsShowWhatTheNextLevelTakesAndTheRanksHoldOnlySpenders() throws Exception {
        boot();
        // signIn returns the new user's id, which is checked against the singer screen's intent
        // extra and looked for in the total ranks below.
        String user = signIn("8040000401", "level-first");
        Activity main = launch();
        tap(main, R.id.tab_me);
        tap(main, R.id.singer_level_box);
        Activity singer = next();
        assertEquals(user, singer.getIntent().getStringExtra("userId"));
        assertEquals(singer.getString(R.string.sp_my_rank), text(singer, R.id.level_name));
        // The level arrives asynchronously, so the text is polled. It is compared with the
        // formatted resource string, so only the argument 500 is fixed by the test, not the
        // wording.
        await("the singer level", () -> text(singer, R.id.next_level).equals(singer.getString(R.string.sp_next_singer_level, 500)));

        tap(main, R.id.wealth_level_box);
        FragmentActivity wealth = (FragmentActivity) next();
        // The new user has spent nothing, and the line is expected to be formatted with the
        // arguments 0 and 1000.
        await("the wealth level", () -> text(wealth, R.id.next_level).equals(wealth.getString(R.string.sp_next_wealth_level, 0, 1000)));
        // Only the WealthRankFragment pages are checked; any other fragment the manager holds is
        // skipped.
        for (Fragment rank : wealth.getSupportFragmentManager().getFragments()) {
            if (!(rank instanceof WealthRankFragment)) {
                continue;
            }
            // others may have spent coins (on gifts) in this server's life
            EasyStatusView status = rank.getView().findViewById(R.id.easy_status_view);
            RecyclerView list = rank.getView().findViewById(R.id.recycler_view);
            // Either outcome passes, the empty view or at least one row, so the wait proves only
            // that the rank finished loading, not what it holds.
            await("the rank", () -> status.getEmptyView().isShown() || list.getAdapter().getItemCount() > 0);
        }

        ApiService api = ServiceManager.INS.getMideNixService();
        // blockingFirst waits for the first emission of the Rx call. The signed-in user never
        // spent coins, so they must not be among the first 100 total ranks.
        assertFalse(api.getWealthRanks("total", 100, null).blockingFirst().getData().getRanks().stream()
                .anyMatch(rank -> user.equals(rank.getId())));
        // A "weekly" rank request and a singer level for an unknown user are both expected to
        // return error codes instead of data.
        assertEquals(10001, api.getWealthRanks("weekly", 20, null).blockingFirst().getCode());
        assertEquals(10102, api.getSingerLevel("no-such-user").blockingFirst().getCode());
    }
}
