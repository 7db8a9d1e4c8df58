package com.dalvotix.utils;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.dalvotix.AppHost;
import com.dalvotix.TestApp;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.LocalServer;

/**
 * The app's own cache of the server's lists: what the song book fetched once it shows again
 * while the server is gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class OfflineCacheTest {

    @Test
    public void theSongBooksBannersShowFromTheCacheWhileTheServerIsGone() throws Exception {
        AppHost.boot();
        AppHost.tap(AppHost.launch(), R.id.skip);
        awaitBanners(AppHost.next());

        LocalServer.stop();
        try {
            AppHost.tap(AppHost.launch(), R.id.skip);
            awaitBanners(AppHost.next());
        } finally {
            LocalServer.start();
        }
    }

    /**
     * Waits until the song book's banner shows the data file's two banners.
     */
    private static void awaitBanners(Activity main) {
        ViewGroup banner = main.findViewById(R.id.banner);
        AppHost.await("the two banners", () -> {
            PagerAdapter pages = ((ViewPager) banner.getChildAt(0)).getAdapter();
            return pages != null && pages.getCount() == 2;
        });
    }
}
