/*
 * Robolectric tests that walk the sing tab's song book against the server's catalogue. singTab
 * boots, signs in and opens the sing tab. Each test then enters one screen (categories, ranking,
 * singers, a song sheet, search or a song's detail) and waits with AppHost.await for the server's
 * data before it checks counts and texts. Lists that load page by page are pushed on by
 * scrollToEnd, or, for the ranking's ListView, by calling its scroll listener directly. Three of
 * the paths end at SongChooseActivity, which is checked for the song's id.
 */
package com.dalvotix.ui.song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalvotix.AppHost;
import com.dalvotix.TestApp;
import com.dalvotix.songengine.SingOperaAriasActivity;
import com.dalvotix.songengine.SongChooseActivity;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.view.HeaderFooterWrapperAdapter;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The song book on the sing tab, against the server's catalogue: its lists, categories, ranking,
 * singers, song sheets and song details, each leading to the sing flow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SongBookTest {

    private static MainActivity singTab(String mobile) throws Exception {
        AppHost.boot();
        AppHost.signIn(mobile, "reader" + mobile);
        MainActivity main = (MainActivity) AppHost.launch();
        AppHost.tap(main, R.id.tab_sing);
        return main;
    }

    /**
     * Scrolls the list to its end, as a user's swipe does.
     */
    private static void scrollToEnd(RecyclerView list) {
        // A 100000-pixel scroll goes past any end, and idling the main looper then runs the scroll
        // callbacks that ask for the next page.
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSingTabHoldsTheSongBookTheAccompanimentsAndTheRecordings() throws Exception {
        MainActivity main = singTab("8030000001");
        ViewPager pages = main.findViewById(R.id.songViewPager);
        ViewGroup tabs = main.findViewById(R.id.nts);
        // The pager holds three pages, selected by clicking the nts children by index.
        assertEquals(3, pages.getAdapter().getCount());
        tabs.getChildAt(2).performClick();
        assertEquals(2, pages.getCurrentItem());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pages.getCurrentItem());
        AppHost.tap(main, R.id.search_box);
        // AppHost.next returns the activity just started, here the search screen.
        assertTrue(AppHost.next() instanceof SearchActivity);
    }

    @Test
    public void theSongBookShowsItsBannersAndRecommendedSongsAndLeadsToItsEntriesAndTheSingFlow() throws Exception {
        MainActivity main = singTab("8030000002");
        Application app = main.getApplication();
        ViewPager banners = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        // The banner's pager is the first child of the banner view; both its adapter and the
        // recommended song are awaited in one condition.
        AppHost.await("the banners and recommended songs", () -> banners.getAdapter() != null
                && AppHost.says(main.findViewById(R.id.recommond_songs), "Nakupenda"));
        // Four recommended songs and two banners are expected.
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.recommond_songs)).getChildCount());
        assertEquals(2, banners.getAdapter().getCount());
        int[] entries = {R.id.id_classify, R.id.id_rank, R.id.id_singstar, R.id.opera_arias};
        Class<?>[] screens = {SongCategoryActivity.class, RankActivity.class, SingerActivity.class, SingOperaAriasActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // The queue of started activities is cleared before each tap, so
            // getNextStartedActivity returns the one that tap started; entries and screens pair up
            // by index.
            shadowOf(app).clearNextStartedActivities();
            AppHost.tap(main, entries[i]);
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        Songs.tapSing(main, "Nakupenda");
        SongChooseActivity choose = AppHost.nextOf(SongChooseActivity.class);
        // Nakupenda's id is m9.
        assertEquals("m9", choose.getIntent().getStringExtra("song_engin_id"));
    }

    @Test
    public void aLanguageAndAStyleListTheirSongsPageByPage() throws Exception {
        MainActivity main = singTab("8030000003");
        AppHost.tap(main, R.id.id_classify);
        Activity categories = AppHost.next();
        for (String category : new String[]{"English", "Pop"}) {
            // Waits for the category's label, then clicks the cover image found under the label's
            // parent.
            AppHost.await("the categories", () -> AppHost.says(categories.getWindow().getDecorView(), category));
            ((View) AppHost.find(categories.getWindow().getDecorView(), category).getParent()).findViewById(R.id.iv_cover).performClick();
            Activity songs = AppHost.next();
            RecyclerView list = songs.findViewById(R.id.rv_songs);
            // The first page has at least 5 items, one scroll brings more, and a second scroll
            // settles at 6 songs plus one more adapter item, 7 in all.
            AppHost.await("the first page", () -> list.getAdapter().getItemCount() >= 5);
            scrollToEnd(list);
            AppHost.await("the second page", () -> list.getAdapter().getItemCount() > 5);
            scrollToEnd(list);
            AppHost.await("the end of the list", () -> list.getAdapter().getItemCount() == 6 + 1);
        }
    }

    @Test
    public void theHotRankingListsSongsByTheirDownloadsPageByPage() throws Exception {
        MainActivity main = singTab("8030000004");
        AppHost.tap(main, R.id.id_rank);
        Activity rank = AppHost.next();
        ListView list = rank.findViewById(R.id.rank_songs);
        // The first page holds 5 songs, with River of Gold first and City Lights second.
        AppHost.await("the first page", () -> list.getCount() == 5);
        assertTrue(AppHost.says(list.getChildAt(0), "River of Gold"));
        assertTrue(AppHost.says(list.getChildAt(1), "City Lights"));
        // Selecting row 4 and firing SCROLL_STATE_IDLE on the shadow's listener reproduces a
        // scroll that stops at the end; 9 rows means the second page adds 4.
        list.setSelection(4);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppHost.await("the second page", () -> list.getCount() == 9);
    }

    @Test
    public void aSingersCategoryListsItsSingersAndASingerHisSongs() throws Exception {
        MainActivity main = singTab("8030000005");
        AppHost.tap(main, R.id.id_singstar);
        Activity singers = AppHost.next();
        AppHost.await("the hot singers", () -> AppHost.says(singers.findViewById(R.id.id_singer_gv), "Bayo King"));
        // The Female singers category must list Zawadi but not Bayo King, who is among the hot
        // singers.
        AppHost.tapText(singers, "Female singers");
        Activity category = AppHost.next();
        AppHost.await("the category's singers", () -> AppHost.says(category.findViewById(R.id.lv_content), "Zawadi"));
        assertFalse(AppHost.says(category.findViewById(R.id.lv_content), "Bayo King"));
        AppHost.tapText(category, "Zawadi");
        Activity songs = AppHost.next();
        AppHost.await("the singer's songs", () -> AppHost.says(songs.findViewById(R.id.rv_songs), "Nakupenda"));
        HeaderFooterWrapperAdapter listed = (HeaderFooterWrapperAdapter) ((RecyclerView) songs.findViewById(R.id.rv_songs)).getAdapter();
        // The adapter wraps the songs with headers and footers, so both are subtracted to leave
        // the singer's song count, 1.
        assertEquals(1, listed.getItemCount() - listed.getHeaderCount() - listed.getFooterCount());
    }

    @Test
    public void aSongSheetFromTheBannerListsItsSongs() throws Exception {
        MainActivity main = singTab("8030000006");
        ViewPager banners = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        // The banner pager is expected to have two children; the second one opens a
        // SongListActivity.
        AppHost.await("the banners", () -> banners.getChildCount() == 2);
        banners.getChildAt(1).performClick();
        Activity sheet = AppHost.nextOf(SongListActivity.class);
        RecyclerView songs = sheet.findViewById(R.id.id_rv_songs);
        // The sheet is expected to hold three songs, Morning Light among them.
        AppHost.await("the sheet's songs", () -> songs.getAdapter().getItemCount() == 3);
        assertTrue(AppHost.says(songs, "Morning Light"));
        // the sheet is asked for as often as its songs are
        assertTrue(Integer.parseInt(((android.widget.TextView) sheet.findViewById(R.id.tv_number)).getText().toString()) >= 560);
    }

    @Test
    public void aSearchSuggestsSongsAndFindsThemAndAMissingSongIsReported() throws Exception {
        MainActivity main = singTab("8030000007");
        AppHost.tap(main, R.id.search_box);
        Activity search = AppHost.next();
        AppHost.type(search, R.id.search_input, "light");
        // Typing "light" brings suggestions shown as song and artist; two of them are checked.
        AppHost.await("the suggestions", () -> AppHost.says(search.findViewById(R.id.id_suggests_rv), "City Lights - The Lagos Lights"));
        assertTrue(AppHost.says(search.findViewById(R.id.id_suggests_rv), "Morning Light - Ada Obi"));
        AppHost.tap(search, R.id.search_btn);
        RecyclerView results = search.findViewById(R.id.rv_songs);
        // The results list must be visible and hold 2 songs plus one more adapter item.
        AppHost.await("the results", () -> results.getVisibility() == View.VISIBLE && results.getAdapter().getItemCount() == 2 + 1);

        // A query with no match offers the feedback link, which opens NoMusicFeedback.
        AppHost.type(search, R.id.search_input, "no such song");
        AppHost.tap(search, R.id.search_btn);
        AppHost.tapText(search, "Tell us the song you want");
        Activity feedback = AppHost.nextOf(NoMusicFeedback.class);
        AppHost.type(feedback, R.id.songname_tv, "No Such Song");
        AppHost.tap(feedback, R.id.submit_btn);
        // The thanks is shown in the latest dialog, which must exist and contain the feedback
        // success string.
        AppHost.await("the thanks", () -> ShadowDialog.getLatestDialog() != null
                && AppHost.says(ShadowDialog.getLatestDialog().getWindow().getDecorView(), feedback.getString(R.string.sp_feedback_success_tip)));
    }

    @Test
    public void aSongsDetailShowsItsBestCollabAndSoloWorksAndLeadsToSinging() throws Exception {
        // Two users publish works on m2 before the reader signs in: a collab ("1") and a solo
        // ("0"), each under its own nickname.
        AppHost.boot();
        AppHost.signIn("8030000008", "collab-starter");
        Songs.publish("m2", "1", new byte[64]);
        AppHost.signIn("8030000009", "solo-singer");
        Songs.publish("m2", "0", new byte[64]);
        MainActivity main = singTab("8030000010");
        AppHost.tapText(main, "River of Gold");
        Activity detail = AppHost.nextOf(SongDetailActivity.class);
        // Page 0 of the detail's pager holds the collab works and page 1 the solo works; each
        // fragment's view is read straight from the adapter.
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) detail.findViewById(R.id.viewPager)).getAdapter();
        View collabs = pages.getItem(0).getView();
        View solos = pages.getItem(1).getView();
        AppHost.await("the best works", () -> AppHost.says(collabs, "collab-starter") && AppHost.says(solos, "solo-singer"));
        // The solo singer must not appear among the collabs.
        assertFalse(AppHost.says(collabs, "solo-singer"));
        AppHost.tap(detail, R.id.singButton);
        // The sing button passes m2 to the choose screen.
        assertEquals("m2", AppHost.nextOf(SongChooseActivity.class).getIntent().getStringExtra("song_engin_id"));
    }
}
