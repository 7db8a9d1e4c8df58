/*
 * Each test starts from openHome, which fills the fields main and other. The test then drives the
 * chat screens through AppHost, while the OtherDevice sends messages, changes its privacy or
 * follows the user through its own API. Messages the app sends are checked on the other phone with
 * received, which polls until enough have arrived. Phone numbers come from one static counter, so
 * no two accounts created through number() share a number.
 */
package com.dalvotix.ui.community;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.item;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.nextOf;
import static com.dalvotix.AppHost.says;
import static com.dalvotix.AppHost.signIn;
import static com.dalvotix.AppHost.tap;
import static com.dalvotix.AppHost.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.SplashActivity;
import com.dalvotix.ui.user.OtherUserHomeActivity;
import com.karaoke.boomsing.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat between two users from the app's start, against the server replacement's IM service and
 * relay: the other user is on their phone, which talks to the relay as the IM SDK does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ChatTest {

    /**
     * number() pre-increments, so the first call returns 8930001 and each later call the next
     * integer.
     */
    private static int lastNumber = 8930000;

    private static String number() {
        return String.valueOf(++lastNumber);
    }

    private Activity main;
    private OtherDevice other;

    /**
     * From the app's start as a new user, opens the home of another new user, of the nickname, by
     * a link to it; returns the home.
     */
    private Activity openHome(String nickname) throws Exception {
        Application app = boot();
        other = new OtherDevice(number(), nickname);
        // Java evaluates the arguments left to right, so the nickname uses the number just taken:
        // a user signed in as 8930003 is named "Al8930003".
        signIn(number(), "Al" + lastNumber);
        main = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("boomsing://user?userId=" + other.userId))
                .setClass(app, SplashActivity.class));
        Activity home = nextOf(OtherUserHomeActivity.class);
        await("the user's home", () -> says(home.findViewById(R.id.id_nickname), nickname));
        return home;
    }

    /**
     * Waits for the number of messages to reach the other user's phone; returns the first element
     * of each.
     */
    private static List<JSONObject> received(OtherDevice other, int count) {
        List<JSONObject> received = new ArrayList<>();
        // The JSON calls throw checked exceptions that the polling lambda can't throw, so they are
        // rethrown as AssertionError and fail the test.
        await("the messages on the other phone", () -> {
            try {
                for (JSONArray elems : other.receivedIms()) {
                    received.add(elems.getJSONObject(0));
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return received.size() >= count;
        });
        return received;
    }

    @Test
    public void chatsWithAnotherUserAndListsTheConversationWithItsUnreadCount() throws Exception {
        String nickname = "Bo" + number();
        Activity home = openHome(nickname);
        OtherDevice bo = other;
        tap(home, R.id.id_wechat_iv);
        Activity chat = nextOf(ChatActivity.class);
        type(chat, R.id.msg_input, "Hello Bo");
        tap(chat, R.id.send);
        assertEquals("Hello Bo", received(bo, 1).get(0).getString("text"));

        String me = UserSession.getInstance().getUserId();
        bo.sendIm(me, "Hi!");
        item(chat, R.id.chat_list, "Hi!");
        // Leaving the chat before the second message leaves only that message unread, so the
        // conversation's count must read 1.
        tap(chat, R.id.left_btn);
        bo.sendIm(me, "Still there?");
        tap(main, R.id.tab_message);
        View conversation = item(main, R.id.conversation_list, "Still there?");
        await("the peer's name and the unread count", () -> says(conversation, nickname)
                && says(conversation.findViewById(R.id.count), "1"));

        conversation.performClick();
        item(nextOf(ChatActivity.class), R.id.chat_list, "Still there?");
        // Opening the conversation reads its message, so the count view in the same list row must
        // stop being visible.
        await("the count read", () -> conversation.findViewById(R.id.count).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aUserWhoTakesMessagesOnlyFromThoseTheyFollowRefusesTheChatUntilTheyFollow() throws Exception {
        Activity home = openHome("Di" + number());
        // Setting this preference to 0 on the other user's side, before the chat opens, makes the
        // chat show the refusal and makes sending show a toast with the same text.
        other.api.updatePreference("privacyUnfollowedMsg", 0).blockingFirst();
        tap(home, R.id.id_wechat_iv);
        Activity chat = nextOf(ChatActivity.class);
        String refusal = "this user takes messages only from the users they follow";
        item(chat, R.id.chat_list, refusal);
        type(chat, R.id.msg_input, "Hello?");
        tap(chat, R.id.send);
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());

        other.api.followUser(UserSession.getInstance().getUserId()).blockingFirst();
        tap(chat, R.id.left_btn);
        tap(home, R.id.id_wechat_iv);
        Activity again = nextOf(ChatActivity.class);
        type(again, R.id.msg_input, "Hello!");
        tap(again, R.id.send);
        List<JSONObject> received = received(other, 1);
        // Exactly one message arrives: the refused "Hello?" never reached the other phone, only
        // the "Hello!" sent after the follow.
        assertEquals(1, received.size());
        assertEquals("Hello!", received.get(0).getString("text"));
    }
}
