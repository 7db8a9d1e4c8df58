/*
 * Drives the charts tab end to end under Robolectric. Two other devices publish works, and one
 * work gets three listens through the listen counter. A new user then opens the charts, picks
 * Kenya from the first tab's drop-down and reads the ranked rows of the country page and of the
 * second page. The helper ranks looks the page up among the charts fragment's children and waits
 * for its list before reading it, so the tab must be chosen before ranks is called.
 */
package com.dalvotix.ui.community;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.signIn;
import static com.dalvotix.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalvotix.AppHost;
import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.ui.MainActivity;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The charts tab: the works of a country's singers (the country chosen from its drop-down) and
 * of the new singers, ranked by how often they were played.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RankTest {

    /**
     * The ranks that a page of the charts shows, in rank order, once it shows at least as many as
     * asked.
     */
    private static String ranks(Fragment charts, Class<? extends Fragment> page, int count) {
        // Pages live in the charts fragment's child manager, not the activity's, so that is where
        // the search happens; the first fragment of the given class wins.
        for (Fragment fragment : charts.getChildFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                RecyclerView list = fragment.getView().findViewById(R.id.id_recyclerview);
                // The wait only needs count rows, but every row shown is read afterwards, so the
                // result may hold more ranks than asked.
                await("the ranks", () -> list.getChildCount() >= count);
                StringBuilder ranks = new StringBuilder();
                for (int i = 0; i < list.getChildCount(); i++) {
                    // Each row's text, from the view AppHost.find gives for "." in that row, is
                    // followed by a space; trim drops the last space, giving e.g. "1.Dance Till
                    // Dawn 2.Nakupenda".
                    ranks.append(AppHost.find(list.getChildAt(i), ".").getText()).append(' ');
                }
                return ranks.toString().trim();
            }
        }
        // Fails the test when no child fragment is of the page's class, for example before the
        // page has been added.
        throw new AssertionError("no " + page.getSimpleName());
    }

    @Test
    public void theChartsRankACountrysWorksAndTheNewSingersByTheirPlays() throws Exception {
        boot();
        OtherDevice nairobi = new OtherDevice("8150000001", "Nairobi singer");
        // Only the Nairobi singer is placed in Kenya, so the country page is expected to list just
        // that singer's two works.
        nairobi.api.updateLocation(null, null, "254", "Kenya", "KE", "Nairobi", 0).blockingFirst();
        nairobi.publish("m9", "0", new byte[64]);
        String played = nairobi.publish("m3", "0", new byte[64]);
        OtherDevice lagos = new OtherDevice("8150000002", "Lagos singer");
        lagos.publish("m1", "0", new byte[64]);
        // The Lagos device counts three listens of one Nairobi work, so that work has more plays
        // than any other work here.
        for (int i = 0; i < 3; i++) {
            lagos.api.countListen(played).blockingFirst();
        }
        signIn("8150000003", "chart reader");
        MainActivity main = (MainActivity) launch();
        tap(main, R.id.tab_rank);
        Fragment charts = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(MainActivity.TAB_RANK));
        ViewGroup tabs = charts.getView().findViewById(R.id.nts);
        // Clicking the first tab opens its country drop-down, and "Kenya" is then tapped by its
        // text.
        tabs.getChildAt(0).performClick();
        AppHost.tapText(main, "Kenya");

        // The tab must show the chosen country before ranks are read, so the rows belong to Kenya.
        await("the chosen country", () -> AppHost.says(tabs.getChildAt(0), "Kenya"));
        assertEquals("1.Dance Till Dawn 2.Nakupenda", ranks(charts, CountryRankFragment.class, 2));
        tabs.getChildAt(1).performClick();
        // The other two works have no plays and so tie, which leaves their order open; only the
        // first title and the start of a second rank are checked.
        assertTrue(ranks(charts, RankingFragment.class, 2).startsWith("1.Dance Till Dawn 2."));
    }
}
