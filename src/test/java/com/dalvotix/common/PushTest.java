/*
 * Drives the app's push handling by calling its Firebase services directly on the test thread,
 * each push through a fresh MyFirebaseMessagingService and each token refresh through a fresh
 * MyFirebaseInstanceIdService. The results are read where the app leaves them: Robolectric's
 * shadow notification manager, the "message" shared preferences, the shadow application's queue of
 * started activities, and the local server. Every test boots the app through AppHost first, and it
 * waits with AppHost.await wherever an effect is checked after the call returns.
 */
package com.dalvotix.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.dalvotix.AppHost;
import com.dalvotix.MyPreference;
import com.dalvotix.MyFirebaseInstanceIdService;
import com.dalvotix.MyFirebaseMessagingService;
import com.dalvotix.TestApp;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.ui.SplashActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import server.LocalServer;

/**
 * Push messages as Firebase delivers them to the app's services: the unread counts, the
 * notification shown while the app is in the background and what its tap opens, and the token
 * that the server keeps as the signed-in user's push alias.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PushTest {

    @Test
    public void aCommentPushedToTheAppInTheBackgroundIsCountedAndItsNotificationOpensTheApp() throws Exception {
        Application app = AppHost.boot();
        AppHost.signIn("8020000101", "push-reader");
        Activity main = AppHost.launch();
        // the unread counts the server keeps (with the push topics) come first, as on a device
        AppHost.await("the server's unread counts", () -> !MyPreference.INS.getTopics().isEmpty());
        // Sending the app home puts it in the background before the push. The second test's first
        // push, made in the foreground, only counts and raises no notification.
        AppHost.home();

        push("work_comment", LocalServer.ADDRESS + "/files/push/comment.png");
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        AppHost.await("the notification", () -> notifications.size() == 1);
        assertEquals("1", AppHost.text(main, R.id.message_count));
        Notification shown = notifications.getNotification(0);
        assertEquals("New comment", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Color.rgb(250, 90, 60), colour(shown, app));

        // Sending the content intent stands in for a tap. It must first start SplashActivity, and
        // only launching that intent reaches MainActivity, carrying the push's type, redirectTo
        // and body as extras.
        shown.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
        Intent opened = AppHost.launch(tapped).getIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("work_comment", opened.getStringExtra("type"));
        assertEquals("local_records", opened.getStringExtra("redirectTo"));
        assertEquals("Nice voice!", opened.getStringExtra("body"));
    }

    @Test
    public void onlyOtherMessagesToTheAppInTheBackgroundAreNotifiedWithTheLauncherIconWhenTheirsFails() throws Exception {
        Application app = AppHost.boot();
        AppHost.launch();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

        // This push arrives while the app is in the foreground, so the wait checks the noticeCount
        // it raises before the app goes home.
        push("work_favourite", null);
        AppHost.await("the count", () -> app.getSharedPreferences("message", Context.MODE_PRIVATE).getInt("noticeCount", 0) == 1);
        AppHost.home();
        // Of the two background pushes, only the gift is notified: the single notification's saved
        // intent carries its type, and giftCount counts it once.
        push("topic_announcement", null);
        push("gift_send_for_work", LocalServer.ADDRESS + "/files/push/gone.png");
        AppHost.await("the notification", () -> notifications.size() == 1);

        assertEquals(1, app.getSharedPreferences("message", Context.MODE_PRIVATE).getInt("giftCount", 0));
        assertEquals("gift_send_for_work", shadowOf(notifications.getNotification(0).contentIntent).getSavedIntent().getStringExtra("type"));
        assertEquals(Color.rgb(255, 114, 0), colour(notifications.getNotification(0), app));
    }

    @Test
    public void aRefreshedTokenBecomesTheSignedInUsersPushAlias() throws Exception {
        AppHost.boot();
        String user = AppHost.signIn("8020000102", "push-alias");
        AppHost.launch();

        // The refresh below must send this token, and the wait polls the server until it stores
        // the same "token-" plus user id as the signed-in user's alias.
        FirebaseInstanceId.getInstance().setToken("token-" + user);
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        AppHost.await("the alias on the server", () -> ("token-" + user).equals(LocalServer.pushAlias(user)));
    }

    /**
     * The colour of the notification's large icon.
     */
    private static int colour(Notification notification, Context context) {
        // Samples the pixel at (5, 5) of the large icon's bitmap. A notification without a large
        // icon, or one whose icon doesn't load as a BitmapDrawable, fails with an exception rather
        // than an assertion.
        return ((BitmapDrawable) notification.getLargeIcon().loadDrawable(context)).getBitmap().getPixel(5, 5);
    }

    /**
     * Only the type and the icon vary between test pushes. A null icon leaves the key out of the
     * data rather than sending an empty value, and onMessageReceived runs on the calling thread.
     */
    private static void push(String type, String icon) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("title", "New comment");
        data.put("body", "Nice voice!");
        data.put("redirectTo", "local_records");
        if (icon != null) {
            data.put("icon", icon);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", data));
    }
}
