package com.dalvotix.ui.community;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.item;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.next;
import static com.dalvotix.AppHost.says;
import static com.dalvotix.AppHost.signIn;
import static com.dalvotix.AppHost.tap;
import static com.dalvotix.AppHost.tapInDialog;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.network.ApiService;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.UserSession;
import com.dalvotix.view.EasyStatusView;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Following and unfollowing users, and the fans and followings lists of oneself and of another
 * user, from the app's start against the server replacement, with a second user on their phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class FollowTest {

    private static int lastNumber = 8910000;

    private OtherDevice fan;
    private Activity main;

    private static String number() {
        return String.valueOf(++lastNumber);
    }

    /**
     * From the app's start as a new user whom a new fan follows, the user follows the fan back
     * from the fans list and opens the fan's home.
     */
    private void followBackAndOpen(String fanName, String myName) throws Exception {
        boot();
        fan = new OtherDevice(number(), fanName);
        fan.api.followUser(signIn(number(), myName)).blockingFirst();
        main = launch();
        tap(main, R.id.tab_me);
        tap(main, R.id.id_fans_con);
        Activity fans = next();
        View row = item(fans, R.id.id_recyclerview, fanName);
        row.findViewById(R.id.id_buttonFollow).performClick();
        await("the follow", () -> fan.api.getUserInfoById(fan.userId).blockingFirst().getData().getFollowerCount() == 1);
        row.performClick();
    }

    /**
     * Opens the other user's list of the box (fans or followings) from their home.
     */
    private static Activity list(Activity home, int box) {
        tap(home, box);
        return next();
    }

    @Test
    public void followsAFanBackAndUnfollowsThemFromTheirHome() throws Exception {
        String myName = "Me" + number();
        String fanName = "Fan" + number();
        followBackAndOpen(fanName, myName);
        Activity home = next();
        await("the fan's profile", () -> says(home.findViewById(R.id.id_ob_follow_tv), home.getString(R.string.sp_following)));
        assertEquals("1", ((TextView) home.findViewById(R.id.id_followers)).getText().toString());
        item(list(home, R.id.id_fans_con), R.id.id_recyclerview, myName);
        item(list(home, R.id.id_interest_con), R.id.id_recyclerview, myName);
        tap(main, R.id.id_interest_con);
        item(next(), R.id.id_recyclerview, fanName);

        tap(home, R.id.id_buttonFollow);
        tapInDialog(home.getString(R.string.sp_sure_to_unfollow), R.id.confirm);
        await("the unfollow", () -> fan.api.getUserInfoById(fan.userId).blockingFirst().getData().getFollowerCount() == 0);
        View empty = ((EasyStatusView) list(home, R.id.id_fans_con).findViewById(R.id.esvlayout)).getEmptyView();
        await("no fans", empty::isShown);
    }

    @Test
    public void unfollowingSomeoneNotFollowedIsRefusedAsIsFollowingTwiceOrOneself() throws Exception {
        followBackAndOpen("Fan" + number(), "Me" + number());
        Activity home = next();
        await("the fan's profile", () -> says(home.findViewById(R.id.id_ob_follow_tv), home.getString(R.string.sp_following)));
        // the user unfollows on another phone; this screen still shows the fan followed
        ApiService api = ServiceManager.INS.getMideNixService();
        api.unfollowUser(fan.userId).blockingFirst();

        tap(home, R.id.id_buttonFollow);
        tapInDialog(home.getString(R.string.sp_sure_to_unfollow), R.id.confirm);
        await("the refusal", () -> home.getString(R.string.sp_follow_cancel_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10301, api.unfollowUser(fan.userId).blockingFirst().getCode());
        // nor does one follow a user twice, or oneself
        api.followUser(fan.userId).blockingFirst();
        assertEquals(10302, api.followUser(fan.userId).blockingFirst().getCode());
        assertEquals(10001, api.followUser(UserSession.getInstance().getUserId()).blockingFirst().getCode());
    }
}
