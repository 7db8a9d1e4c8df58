package com.dalvotix.ui.community;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.dalvotix.AppHost;
import com.dalvotix.OtherDevice;
import com.dalvotix.network.ApiService;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.SplashActivity;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.karaoke.boomsing.R;

import org.robolectric.shadows.ShadowMediaPlayer;

import server.LocalServer;

/**
 * What the work tests do: users of their own numbers, a take published by one of them, and its
 * page opened from a link to it.
 */
public final class Works {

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
     * A take of "Quiet Rain" that the user of the API publishes; returns its id. This device's player streams
     * any audio as 31 seconds long.
     */
    public static String published(ApiService singer) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(31000, 0));
        return OtherDevice.publish(singer, "m4", "0", new byte[]{4, 2});
    }

    /**
     * Gives the user 300 coins: 500 boom coins charged to the user's wallet at the partner and
     * exchanged, as the coins screen does.
     */
    static void coins(ApiService api, String userId) {
        LocalServer.chargeBoomCoins(userId, 500);
        api.exchangeBoomcoin("boom_500").blockingFirst();
    }

    /**
     * Signs a new user in with 300 coins, which the app learns when the user looks at the profile
     * tab; returns the user's nickname.
     */
    static String signInWithCoins() {
        String nickname = signIn();
        coins(ServiceManager.INS.getMideNixService(), UserSession.getInstance().getUserId());
        AppHost.tap(AppHost.launch(), R.id.tab_me);
        AppHost.await("the coins in the profile", () -> UserSession.getInstance().getUser().getGold() == 300);
        return nickname;
    }

    /**
     * Posts the comment from the work's page, through its comment dialog.
     */
    public static void comment(Activity page, String text) {
        AppHost.tap(page, R.id.id_commentIconBtn);
        AppHost.typeInDialog(R.id.dialog_comment_content, text);
        AppHost.tapInDialog("Dialog comment send", R.id.dialog_comment_send);
    }

    /**
     * From the app's start, opens the work's page by a link to it, once the page shows the work.
     */
    public static WorkDetailActivity open(Application app, String workId) {
        AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("boomsing://share/workDetail?workId=" + workId))
                .setClass(app, SplashActivity.class));
        WorkDetailActivity page = AppHost.nextOf(WorkDetailActivity.class);
        AppHost.await("the work", () -> ((ViewGroup) page.findViewById(R.id.id_infoContainer)).getChildCount() > 0);
        return page;
    }
}
