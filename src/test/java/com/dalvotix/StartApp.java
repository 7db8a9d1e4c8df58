package com.dalvotix;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's start command (not one of the tests): with the server replacement running, the
 * launcher opens the splash screen under MainApplication, and the screen the app reaches is
 * printed.
 *
 *   mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.boot();
        Activity screen = AppHost.launch();
        System.out.println("The app reached " + screen.getClass().getName());
    }
}
