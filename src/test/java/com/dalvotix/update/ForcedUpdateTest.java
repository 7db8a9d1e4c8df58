/*
 * Runs the app against the local server and reads the startup answer the app stores in the
 * sing_plus preferences. One test lowers the installed version to 0.9, waits for the force flag,
 * then checks that the update dialog cannot be closed and that its button views the APK. The other
 * keeps the version, checks every stored value, and then checks that the main screen shows banners
 * with no dialog. Both tests go from the login screen to the main screen with skip.
 */
package com.dalvotix.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.AppHost;
import com.dalvotix.TestApp;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.LocalServer;

/**
 * The forced update: the server refuses an app older than its minimum version (but on startup,
 * which tells it of the update), and the app then shows the update dialog, whose button fetches
 * the new version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ForcedUpdateTest {

    /**
     * The APK address the server gives, which both tests compare against.
     */
    private static final String APK = LocalServer.ADDRESS + "/files/boomsing-update.apk";

    @Test
    public void anOldAppMustUpdateAndItsUpdateButtonOpensTheNewApk() throws Exception {
        Application app = AppHost.boot();
        // Setting the version below the server's minimum makes the startup answer flag a forced
        // update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        Activity login = AppHost.launch();
        // Waiting for the stored flag first means the main screen opened next already has the
        // startup answer.
        AppHost.await("the startup answer", () -> prefs(app).getBoolean("update_is_force_update", false));
        AppHost.tap(login, R.id.skip);
        AppHost.next();

        AppHost.await("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        // The close box is invisible, so the forced dialog offers only the update.
        assertEquals(View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.close_box).getVisibility());
        AppHost.tapInDialog("A new version is out: update to keep singing.", R.id.update);
        Intent update = shadowOf(app).getNextStartedActivity();
        // The button starts a view of the APK's URL.
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(APK, update.getDataString());
    }

    @Test
    public void theStartupAnswerIsKeptAndAnUpToDateAppIsServed() throws Exception {
        Application app = AppHost.boot();
        Activity login = AppHost.launch();
        // The test waits until update_check_version is stored, as the sign that the answer was
        // saved.
        AppHost.await("the startup answer", () -> prefs(app).contains("update_check_version"));
        SharedPreferences prefs = prefs(app);
        // At the default version the update is not forced, though the URL flag is set.
        assertFalse(prefs.getBoolean("update_is_force_update", true));
        assertTrue(prefs.getBoolean("update_is_url_force", false));
        assertEquals("1.0", prefs.getString("update_version", null));
        assertEquals(APK, prefs.getString("update_apk_url", null));
        assertFalse(prefs.getBoolean("pay_pal_is_on", true));
        assertEquals(LocalServer.ADDRESS + "/files/paypal.html", prefs.getString("pay_pal_url", null));

        AppHost.tap(login, R.id.skip);
        ViewGroup banner = AppHost.next().findViewById(R.id.banner);
        // Waiting for the banners gives the screen time to load before the check that no dialog
        // appeared.
        AppHost.await("the banners", () -> ((ViewPager) banner.getChildAt(0)).getAdapter() != null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Both tests read the same private preferences file, named sing_plus.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sing_plus", Context.MODE_PRIVATE);
    }
}
