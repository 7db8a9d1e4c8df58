package com.dalvotix.ui.community;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.dalvotix.AppHost;
import com.dalvotix.OtherDevice;
import com.dalvotix.ui.SplashActivity;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.karaoke.boomsing.R;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What the work tests do: users of their own numbers, a take published by one of them, and its
 * page opened from a link to it.
 */
final class Works {

    private static int lastNumber = 8950000;

    private Works() {
    }

    /**
     * A new user on another phone.
     */
    static OtherDevice user() {
        lastNumber++;
        return new OtherDevice("89" + lastNumber, "w" + lastNumber);
    }

    /**
     * Signs a new user in on this phone (after boot); returns the user's nickname.
     */
    static String signIn() {
        lastNumber++;
        AppHost.signIn("89" + lastNumber, "w" + lastNumber);
        return "w" + lastNumber;
    }

    /**
     * A take of "Quiet Rain" that the user publishes; returns its id. This device's player streams
     * any audio as 31 seconds long.
     */
    static String published(OtherDevice singer) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(31000, 0));
        return singer.publish("m4", "0", new byte[]{4, 2});
    }

    /**
     * From the app's start, opens the work's page by a link to it, once the page shows the work.
     */
    static WorkDetailActivity open(Application app, String workId) {
        AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("boomsing://share/workDetail?workId=" + workId))
                .setClass(app, SplashActivity.class));
        WorkDetailActivity page = AppHost.nextOf(WorkDetailActivity.class);
        AppHost.await("the work", () -> ((ViewGroup) page.findViewById(R.id.id_infoContainer)).getChildCount() > 0);
        return page;
    }
}
