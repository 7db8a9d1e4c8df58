/*
 * Checks TudcSdkActivity as another app reaches it through the platform action. With an account
 * signed in, it shows the name and, on the login button, finishes with a ticket for that account.
 * With no one signed in, it starts the app's own login action instead.
 */
package com.telnovel.tudcsdk.login;

import static com.telnovel.tudcsdk.SdkTests.await;
import static com.telnovel.tudcsdk.SdkTests.logout;
import static com.telnovel.tudcsdk.SdkTests.newPhone;
import static com.telnovel.tudcsdk.SdkTests.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.telnovel.tudcsdk.R;
import com.telnovel.tudcsdk.SdkTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Another app asks, with the platform action, for a ticket of the account signed in here.
 */
@RunWith(RobolectricTestRunner.class)
public class TudcSdkActivityTest {

    private Application app;

    @Before
    public void startSdk() throws Exception {
        app = SdkTests.startSdk(null);
    }

    /**
     * Resolves the intent through the package manager first, so the test also proves the manifest
     * routes the platform action to this activity.
     */
    private TudcSdkActivity startByPlatformAction() {
        Intent intent = new Intent("com.tudc.platform.PLATFORM_ACTION").putExtra("third_appid", "other-app");
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(TudcSdkActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(TudcSdkActivity.class, intent).setup().get();
    }

    @Test
    public void authorizesTheSignedInAccountForAnotherApp() {
        String phone = newPhone();
        register(phone, "secret1");
        TudcSdkActivity activity = startByPlatformAction();
        // The name view may appear only after the account has loaded on the main looper, so the
        // test waits for it.
        await("account shown", () -> activity.findViewById(R.id.txt_name) != null);
        assertEquals(phone, ((TextView) activity.findViewById(R.id.txt_name)).getText().toString());

        activity.findViewById(R.id.btn_login).performClick();
        // The button triggers an asynchronous ticket request; the activity finishes once it has
        // set its result.
        await("result", activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries a non-empty ticket, the signed-in phone as user name, and the app's
        // login-success text as the message.
        assertFalse(result.getStringExtra("loginresult").isEmpty());
        assertEquals(phone, result.getStringExtra("login_user_name"));
        assertEquals(app.getString(R.string.toast_login_success), result.getStringExtra("login_errmsg"));
    }

    @Test
    public void aScreenTheSystemRecreatesStillWaitsForTheUsersConsent() {
        String phone = newPhone();
        register(phone, "secret1");
        Intent intent = new Intent("com.tudc.platform.PLATFORM_ACTION").putExtra("third_appid", "other-app");
        ActivityController<TudcSdkActivity> screen = Robolectric.buildActivity(TudcSdkActivity.class, intent).setup();
        // recreate() destroys the screen and builds it again from its saved state, as the system
        // does after a configuration change.
        TudcSdkActivity activity = screen.recreate().get();
        await("account shown", () -> activity.findViewById(R.id.txt_name) != null);
        // Once rebuilt, it shows the account again and must not finish on its own before the user
        // taps login.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withNoOneSignedInItAsksTheAppToLogIn() {
        logout();
        TudcSdkActivity activity = startByPlatformAction();
        // Without an account the activity asks for a login. That request goes to this app's own
        // package and carries the caller's third_appid through unchanged.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.tudc.platform.LOGIN_ACTION", login.getAction());
        assertEquals(app.getPackageName(), login.getPackage());
        assertEquals("other-app", login.getStringExtra("third_appid"));
    }
}
