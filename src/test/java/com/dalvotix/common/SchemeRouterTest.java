/*
 * Checks SchemeRouter's mapping from link to screen by watching the shadow application's queue of
 * started activities. Each route must either start exactly the expected activity with the expected
 * string extras, or switch MainActivity's tab without starting anything. Links arrive in three
 * ways here: a VIEW intent to SplashActivity, a direct SchemeRouter.route call with a source
 * label, and a WebView client's shouldOverrideUrlLoading. A guest following a route that needs an
 * account is sent to the sign-in choice instead.
 */
package com.dalvotix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.dalvotix.AppHost;
import com.dalvotix.TestApp;
import com.dalvotix.ormlite.dao.AdvertisementDao;
import com.dalvotix.songengine.SingOperaAriasActivity;
import com.dalvotix.songengine.SongChooseActivity;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.ui.SplashActivity;
import com.dalvotix.ui.community.ChatActivity;
import com.dalvotix.ui.community.TagWorkActivity;
import com.dalvotix.ui.community.WorkSheetActivity;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.dalvotix.ui.song.RankActivity;
import com.dalvotix.ui.song.SongDetailActivity;
import com.dalvotix.ui.song.SongListActivity;
import com.dalvotix.ui.user.OtherUserHomeActivity;
import com.dalvotix.ui.user.SignChooseActivity;
import com.dalvotix.ui.user.WebPageActivity;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * In-app links: each route opens its screen with the link's values, whether the link comes from
 * another app (through the splash screen), a startup ad or a web page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SchemeRouterTest {

    @Test
    public void aLinkFromAnotherAppOpensItsSongSheetThroughTheSplashScreen() throws Exception {
        Application app = AppHost.boot();
        AppHost.signIn("8020000201", "link-follower");

        // The link is sent as a VIEW intent addressed to SplashActivity, the way another app would
        // open it.
        AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("boomsing://musics/sheet?id=sheet-7"))
                .setClass(app, SplashActivity.class));

        Intent sheet = shadowOf(app).getNextStartedActivity();
        assertEquals(SongListActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals("sheet-7", sheet.getStringExtra("songListId"));
    }

    @Test
    public void eachRouteOpensItsScreenWithTheLinksValues() throws Exception {
        Application app = AppHost.boot();
        AppHost.signIn("8020000202", "link-walker");
        MainActivity main = (MainActivity) AppHost.launch();
        // Each row holds a link, the activity it must start, then pairs of extra name and expected
        // value. Query values arrive decoded, so "Hello%20You" becomes "Hello You". The "banner"
        // source shows up as redirectFrom only in the rows that list it, and all three schemes are
        // accepted.
        Object[][] routes = {
                {"midenix://share/workDetail?workId=w1", WorkDetailActivity.class, "workId", "w1"},
                {"midenix://musics/sing?musicId=m1&musicName=Hello%20You&artist=Ada", SongChooseActivity.class,
                        "song_engin_id", "m1", "song_engin_name", "Hello You", "song_engin_singers", "Ada"},
                {"gaaoplus://musics/sheet?id=s1", SongListActivity.class, "songListId", "s1", "redirectFrom", "banner"},
                {"midenix://songs/detail?songId=m2", SongDetailActivity.class, "musicId", "m2"},
                {"midenix://works/list?id=ws1", WorkSheetActivity.class, "workSheetId", "ws1"},
                {"midenix://ranks", RankActivity.class, "redirectFrom", "banner"},
                {"midenix://user?userId=u1", OtherUserHomeActivity.class, "userId", "u1"},
                {"midenix://privateMsg?senderId=u2", ChatActivity.class, "peer", "u2"},
                {"midenix://tag/works?tag=party", TagWorkActivity.class, "tag", "party"},
                {"midenix://webpage?url=https%3A%2F%2Fexample.org%2Fnews%3Fa%3D1&title=News", WebPageActivity.class,
                        "url", "https://example.org/news?a=1", "title", "News"},
        };
        // Activities started while the app was launching would otherwise be taken as the first
        // route's result.
        shadowOf(app).clearNextStartedActivities();
        for (Object[] route : routes) {
            SchemeRouter.route(main, (String) route[0], "banner");
            // Each route consumes one started activity, and the link serves as the assertion
            // message so that a failure names the route.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals((String) route[0], ((Class<?>) route[1]).getName(), started.getComponent().getClassName());
            // Extras start at index 2 in name/value pairs; the sing row, for example, checks
            // indices 2–3, 4–5 and 6–7.
            for (int i = 2; i < route.length; i += 2) {
                assertEquals((String) route[0], route[i + 1], started.getStringExtra((String) route[i]));
            }
        }

        // This route and the next only switch tabs: the favourite link lands on the message tab's
        // pager at page index 2, and the final null check shows that neither started an activity.
        SchemeRouter.route(main, "midenix://work/favourite", "");
        assertTrue(main.isTabSelected(MainActivity.TAB_MESSAGE));
        ViewPager pages = (ViewPager) main.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(MainActivity.TAB_MESSAGE)).getView().findViewById(R.id.view_pager);
        assertEquals(2, pages.getCurrentItem());
        SchemeRouter.route(main, "midenix://picks", "");
        assertTrue(main.isTabSelected(MainActivity.TAB_COMMUNITY));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aGuestSignsInBeforeAChatAndAnUnknownLinkLeadsToTheSingTab() throws Exception {
        Application app = AppHost.boot();
        AppHost.tap(AppHost.launch(), R.id.skip);
        MainActivity main = (MainActivity) AppHost.next();

        SchemeRouter.route(main, "midenix://privateMsg?senderId=u2", "");
        // A chat link needs an account, so the guest gets SignChooseActivity rather than
        // ChatActivity.
        assertEquals(SignChooseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Moving to the community tab first means the sing tab is selected afterwards because of
        // the unknown link, not because of an earlier selection.
        AppHost.tap(main, R.id.tab_community);
        SchemeRouter.route(main, "midenix://free-singing", "");
        assertTrue(main.isTabSelected(MainActivity.TAB_SING));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theStartupAdAndAWebPageOpenTheirLinksInTheApp() throws Exception {
        Application app = AppHost.boot();
        Activity login = AppHost.launch();
        // The second wait, for queryForNoNeedLogin to find the startup ad, must pass before the
        // splash screen opened below is checked for the ad box.
        AppHost.await("the startup ad", () -> AdvertisementDao.getInstance().queryForAll().size() == 1);
        AppHost.tap(login, R.id.skip);
        AppHost.next();
        AppHost.await("the ad's image", () -> AdvertisementDao.getInstance().queryForNoNeedLogin("startup") != null);

        Activity splash = AppHost.open(AppHost.launcher());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ad_box).getVisibility());
        AppHost.tap(splash, R.id.image);
        assertEquals(SingOperaAriasActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Activity page = AppHost.open(new Intent(app, WebPageActivity.class).putExtra("url", "https://example.org/"));
        WebView web = page.findViewById(R.id.webView);
        // Clearing the queue keeps earlier starts from being mistaken for the web page's.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "boomsing://user?userId=u9");
        Intent user = shadowOf(app).getNextStartedActivity();
        assertEquals(OtherUserHomeActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("u9", user.getStringExtra("userId"));
        // A trailing parameter with no value doesn't stop userId from being read.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "boomsing://user?userId=u8&ref");
        assertEquals("u8", shadowOf(app).getNextStartedActivity().getStringExtra("userId"));
    }
}
