/*
 * Walks the settings screen from the me tab: the version label, the cache size and its clearing,
 * the push and privacy switches, the terms and help pages, and the language choice that restarts
 * the main screen. Cache figures come from CacheCalculatePresenter.INS, which is polled until it
 * stops calculating. Switch states are read back from the server's preference conf, so each check
 * waits for the save to reach the server.
 */
package com.dalvotix.ui.user;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.next;
import static com.dalvotix.AppHost.nextOf;
import static com.dalvotix.AppHost.returnTo;
import static com.dalvotix.AppHost.signIn;
import static com.dalvotix.AppHost.tap;
import static com.dalvotix.AppHost.tapInDialog;
import static com.dalvotix.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.dalvotix.MainApplication;
import com.dalvotix.MyPreference;
import com.dalvotix.TestApp;
import com.dalvotix.constants.UrlConst;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.model.UserConf;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.ui.user.presenter.CacheCalculatePresenter;
import com.dalvotix.utils.FormatUtil;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * The settings screen and the screens it opens, from the me tab, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SettingsTest {

    @Test
    public void settingsShowTheVersionAndCacheClearTheCacheSaveTheSwitchesAndOpenThePages() throws Exception {
        boot();
        signIn("8040000101", "settings-first");
        Activity main = launch();
        // A 3072-byte file in image_manager_disk_cache, written before settings opens, makes the
        // image cache at least that large when it is measured.
        File imageCache = new File(main.getCacheDir(), "image_manager_disk_cache");
        imageCache.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(imageCache, "cover.0"))) {
            out.write(new byte[3072]);
        }
        tap(main, R.id.tab_me);
        tap(main, R.id.settingBtn);
        Activity settings = next();
        assertEquals(main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName, text(settings, R.id.version_name));
        // The sizes are read only after the presenter stops calculating; reading them earlier
        // could give partial totals.
        await("the cache's size", () -> !CacheCalculatePresenter.INS.isCalculating());
        long cached = CacheCalculatePresenter.INS.getCacheSize();
        long images = CacheCalculatePresenter.INS.getPhotoCacheSize();
        // The image cache is part of the total, so the total is at least the image figure, which
        // is at least the 3072 bytes written.
        assertTrue(images >= 3072 && cached >= images);
        assertEquals(FormatUtil.formatFileSize(cached), text(settings, R.id.data_cache_size));

        tap(settings, R.id.id_wipecache);
        Activity clear = next();
        tap(clear, R.id.photo);
        tapInDialog(clear.getString(R.string.sp_delete_photo_alert), R.id.dialog_btn_positive);
        // The clear screen shows a cleared image cache as "0.0M"; polling that text waits for the
        // asynchronous delete.
        await("the image cache cleared", () -> text(clear, R.id.photo_size).equals("0.0M"));
        clear.finish();
        returnTo(settings, clear);
        // Back on settings, the total drops by exactly the image figure, so only the image cache
        // was cleared.
        assertEquals(FormatUtil.formatFileSize(cached - images), text(settings, R.id.data_cache_size));
        assertFalse(new File(imageCache, "cover.0").exists());

        tap(settings, R.id.push);
        Activity push = next();
        // A slide rather than a click moves the switch. The test expects the first push row to
        // turn off notifyFollowed on the server.
        slide(((RecyclerView) push.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.check_box), false);
        await("the switch saved", () -> !preferences().getNotifyFollowed());
        tap(settings, R.id.privacy);
        Activity privacy = next();
        slide(((RecyclerView) privacy.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.check_box), false);
        await("the switch saved", () -> !preferences().getPrivacyUnfollowedMsg());
        // notifyGift stays on, so sliding one switch leaves the other preferences as they were.
        assertTrue(preferences().getNotifyGift());

        tap(settings, R.id.id_terms_and_conditions);
        tap(next(), R.id.id_terms);
        assertEquals(UrlConst.termsOfServiceUrl, next().getIntent().getStringExtra("url"));
        tap(settings, R.id.id_feedback);
        // Only the URL's ending is fixed, so the test does not depend on the host part.
        assertTrue(next().getIntent().getStringExtra("url").endsWith("/helpCenter.html"));
    }

    @Test
    public void aLanguageChosenInTheSettingsRestartsTheMainScreenInIt() throws Exception {
        // multiLanguageEnabled is static and lives across tests in the same JVM, so it is saved
        // here and restored in finally even if an assertion fails.
        boolean offered = MainApplication.multiLanguageEnabled;
        MainApplication.multiLanguageEnabled = true;
        try {
            boot();
            signIn("8040000102", "settings-language");
            Activity main = launch();
            tap(main, R.id.tab_me);
            tap(main, R.id.settingBtn);
            Activity settings = next();
            tap(settings, R.id.language);
            Activity language = next();
            tap(language, R.id.hi);

            // nextOf returns the next started activity of the given class, here the MainActivity
            // the language change starts.
            MainActivity restarted = nextOf(MainActivity.class);
            assertTrue(restarted.getIntent().getBooleanExtra("is_restart", false));
            // The flags must be exactly NEW_TASK and CLEAR_TASK, so the restart replaces the whole
            // task instead of stacking on it.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restarted.getIntent().getFlags());
            // The Hindi button is expected to give the restarted screen the hi_IN locale and to
            // store "hi" as the chosen language.
            assertEquals(new Locale("hi", "IN"), restarted.getResources().getConfiguration().locale);
            assertEquals("hi", MyPreference.INS.getSelfLanguage());
        } finally {
            MainApplication.multiLanguageEnabled = offered;
        }
    }

    /**
     * The user's switches as the server keeps them.
     */
    private static UserConf preferences() {
        // Reads the preferences from the server, not from local state, so the awaits above check
        // that each switch was sent.
        return ServiceManager.INS.getMideNixService().getSelfUserInfo().blockingFirst().getData().getPreferenceConf();
    }

    /**
     * Slides the switch's block to one end with a finger.
     */
    private static void slide(View checkBox, boolean on) {
        // Both events share the down time `now`; the up event comes 50 ms later, so they form one
        // short press.
        long now = SystemClock.uptimeMillis();
        // x is the right edge to switch on and 0 to switch off. y is 1, inside the view.
        float x = on ? checkBox.getWidth() : 0;
        checkBox.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        checkBox.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 1, 0));
    }
}
