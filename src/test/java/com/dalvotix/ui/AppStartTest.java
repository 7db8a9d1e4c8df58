package com.dalvotix.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dalvotix.MainApplication;
import com.dalvotix.ui.user.LoginHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class AppStartTest {

    @Test
    public void aFirstLaunchGuestIsSentToLoginAfterTheSplash() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.windowFocusChanged(true);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        Intent next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(LoginHomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
