/*
 * Starts the app through AppHost and checks where the splash screen leads. A first-launch guest
 * goes to the login home, and a signed-in user goes to MainActivity once a startup ad is stored.
 * The second test first runs the app as a guest so that the ad gets stored. It then signs in,
 * opens the launcher again and walks all four tabs.
 */
package com.dalvotix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dalvotix.AppHost;
import com.dalvotix.TestApp;
import com.dalvotix.ormlite.dao.AdvertisementDao;
import com.dalvotix.ui.user.LoginHomeActivity;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AppStartTest {

    @Test
    public void aFirstLaunchGuestIsSentToLoginAfterTheSplash() throws Exception {
        AppHost.boot();
        assertTrue(AppHost.launch() instanceof LoginHomeActivity);
    }

    @Test
    public void aSignedInUserSkipsTheStoredAdToTheMainScreenAndItsTabs() throws Exception {
        AppHost.boot();
        AppHost.tap(AppHost.launch(), R.id.skip);
        AppHost.nextOf(MainActivity.class);
        AppHost.await("the startup ad's image", () -> AdvertisementDao.getInstance().query("startup") != null);
        AppHost.signIn("8050000001", "Starter");

        Activity splash = AppHost.open(AppHost.launcher());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ad_box).getVisibility());
        AppHost.tap(splash, R.id.skip);
        MainActivity main = AppHost.nextOf(MainActivity.class);
        // The two arrays pair by index: tapping views[i] must select tabs[i] and show the fragment
        // tagged with that tab's number.
        int[] tabs = {MainActivity.TAB_COMMUNITY, MainActivity.TAB_MESSAGE, MainActivity.TAB_ME, MainActivity.TAB_SING};
        int[] views = {R.id.tab_community, R.id.tab_message, R.id.tab_me, R.id.tab_sing};
        for (int i = 0; i < tabs.length; i++) {
            AppHost.tap(main, views[i]);
            assertTrue(main.isTabSelected(tabs[i]));
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(String.valueOf(tabs[i])).isVisible());
        }
    }
}
