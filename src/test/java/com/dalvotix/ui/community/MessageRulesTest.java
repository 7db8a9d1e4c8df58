/*
 * Checks the messages tab's badge and its lists against activity created through other users' APIs
 * before the app is launched. A shared counter gives every user a fresh phone number, while the
 * signed-in user acts through the session's service. messages() taps the tab and returns its
 * fragment's view; its pages 1, 2 and 3 hold comments, favourites and followers. One test launches
 * twice to see the read state kept across starts. Another hands a push straight to the messaging
 * service to see the badge and the list react.
 */
package com.dalvotix.ui.community;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.page;
import static com.dalvotix.AppHost.says;
import static com.dalvotix.AppHost.signIn;
import static com.dalvotix.AppHost.tap;
import static com.dalvotix.AppHost.text;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvotix.AppHost;
import com.dalvotix.MyFirebaseMessagingService;
import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.network.ApiService;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.MainActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * The rules of the messages tab: only what others do is counted, a list read stays read at the
 * next start while what comes later counts again, the lists page after their last row, and a
 * list shown again reloads when a push told of more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MessageRulesTest {

    /**
     * Static, so it keeps counting across the tests of a run: each user, the signed-in ones
     * included, takes the next number, and no two users share one.
     */
    private static long lastNumber = 8230000300L;

    /**
     * A new user on another phone, of the nickname.
     */
    private static OtherDevice user(String nickname) {
        // Increments before use, so the first user here gets 8230000301.
        return new OtherDevice(String.valueOf(++lastNumber), nickname);
    }

    /**
     * From the app's start as a new user, the messages tab.
     */
    private static View messages(MainActivity main) {
        tap(main, R.id.tab_message);
        // Looked up by the tab's number as tag; the tap above has just shown that fragment.
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(MainActivity.TAB_MESSAGE)).getView();
    }

    @Test
    public void othersCommentsAndAnswersAreCountedUntilReadAndLaterOnesAgain() throws Exception {
        boot();
        signIn(String.valueOf(++lastNumber), "rule singer");
        ApiService api = ServiceManager.INS.getMideNixService();
        // The signed-in user's own work, published through their own service.
        String mine = OtherDevice.publish(api, "m4", "0", new byte[64]);
        OtherDevice fan = user("Rule fan");
        String theirs = fan.publish("m6", "0", new byte[64]);
        // The user's comments on their own work and on the fan's work are the user's own doing and
        // must not be counted.
        api.postComment(mine, "Thanks for listening", null, 0, null, null).blockingFirst();
        String asked = api.postComment(theirs, "How do you sing so high?", null, 0, null, null).blockingFirst().getData().getCommentId();
        // The fan answers the user's comment by passing its id as the parent, which is counted.
        fan.api.postComment(theirs, "Practice", asked, 0, null, null).blockingFirst();
        fan.api.postComment(mine, "Lovely", null, 0, null, null).blockingFirst();
        MainActivity main = (MainActivity) launch();
        // Badge 2: the fan's answer and the fan's comment on the user's work; the user's two own
        // comments add nothing.
        await("the badge", () -> text(main, R.id.message_count).equals("2"));
        View comments = page(messages(main), 1);
        // The answer's row quotes the user's comment after the sp_my_comment label.
        await("the answer", () -> says(comments, main.getString(R.string.sp_my_comment) + ": How do you sing so high?"));
        // Viewing the comments page marks them read and hides the badge.
        await("the badge cleared", () -> !main.findViewById(R.id.message_count).isShown());

        fan.api.postComment(mine, "Again!", null, 0, null, null).blockingFirst();
        // A second launch: the earlier two stay read and only the later comment is counted.
        MainActivity next = (MainActivity) launch();
        await("the later comment's badge", () -> text(next, R.id.message_count).equals("1"));
    }

    @Test
    public void theListsPageAfterTheirLastRow() throws Exception {
        boot();
        signIn(String.valueOf(++lastNumber), "rule favourite");
        String workId = OtherDevice.publish(ServiceManager.INS.getMideNixService(), "m4", "0", new byte[64]);
        // Six favourites, one more than the first page holds.
        for (int i = 1; i <= 6; i++) {
            user("Liker " + i).api.favouriteWork(workId).blockingFirst();
        }
        View favourites = page(messages((MainActivity) launch()), 2);
        RecyclerView list = favourites.findViewById(R.id.id_recyclerview);
        AppHost.row(list, "Liker 2");
        // The first page stops at 5 rows, the five latest favourites, Liker 2 to Liker 6.
        assertEquals(5, list.getAdapter().getItemCount());
        await("the next page", () -> {
            // Scrolling the refresh layout to its end asks for the next page; each poll repeats it
            // until the sixth row arrives.
            AppHost.scrollToEnd(favourites.findViewById(R.id.id_refreshLayout));
            return list.getAdapter().getItemCount() == 6;
        });
        AppHost.row(list, "Liker 1");
    }

    @Test
    public void theFollowersListShownAgainAfterAPushOfANewFollowerListsThem() throws Exception {
        boot();
        String me = signIn(String.valueOf(++lastNumber), "rule followed");
        user("First follower").api.followUser(me).blockingFirst();
        MainActivity main = (MainActivity) launch();
        View messages = messages(main);
        View followers = page(messages, 3);
        await("the first follower", () -> says(followers, "First follower"));

        user("Second follower").api.followUser(me).blockingFirst();
        // Hands a push of type friend_follow straight to the messaging service as if it had
        // arrived, which raises the badge to 1.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("type", "friend_follow")));
        await("the pushed count", () -> text(main, R.id.message_count).equals("1"));
        // Leaving for page 4 and coming back to page 3 shows the followers list again, which
        // reloads because of the push.
        page(messages, 4);
        page(messages, 3);
        await("the second follower", () -> says(followers, "Second follower"));
    }
}
