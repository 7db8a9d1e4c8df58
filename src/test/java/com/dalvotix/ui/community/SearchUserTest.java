/*
 * Tests user search from the community tab. The helper search signs a new user in, walks from the
 * main screen through the friends screen to the search screen, types the text and submits it. One
 * test checks that a match opens the found user's home. The other checks that no match shows the
 * empty state and that text that is too short only brings a toast. Numbers come from a static
 * counter shared by every test in the class, so no sign-in or other device reuses a number within
 * a run.
 */
package com.dalvotix.ui.community;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.item;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.next;
import static com.dalvotix.AppHost.says;
import static com.dalvotix.AppHost.signIn;
import static com.dalvotix.AppHost.tap;
import static com.dalvotix.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.view.EasyStatusView;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Searching users by nickname from the community's people screen, against the server
 * replacement, with the users found made on their own phones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SearchUserTest {

    /**
     * number() increments before use, so the first number handed out is "8920001".
     */
    private static int lastNumber = 8920000;

    private static String number() {
        return String.valueOf(++lastNumber);
    }

    /**
     * From the app's start as a new user, opens the user search from the community tab and
     * searches for the text; returns the search screen.
     */
    private static Activity search(String text) throws Exception {
        boot();
        // The nickname reuses the number that number() just produced: "8920003" gives
        // "Seeker8920003".
        signIn(number(), "Seeker" + lastNumber);
        Activity main = launch();
        tap(main, R.id.tab_community);
        tap(main, R.id.id_friendIv);
        // next() returns the activity started by the previous tap; the search screen is opened
        // from the friends screen's right button.
        Activity social = next();
        tap(social, R.id.right_btn);
        Activity search = next();
        type(search, R.id.search_input, text);
        tap(search, R.id.search_btn);
        return search;
    }

    @Test
    public void findsAUserByPartOfTheNicknameAndOpensTheirHome() throws Exception {
        String nickname = "Zelda" + number();
        OtherDevice zelda = new OtherDevice(number(), nickname);

        // Dropping the first letter and upper-casing turns "Zelda8920001" into "ELDA8920001", so a
        // match must come from part of the nickname, with case ignored.
        Activity search = search(nickname.substring(1).toUpperCase());
        item(search, R.id.rv_songs, nickname).performClick();
        Activity home = next();
        // The home screen learns which user to show from the "userId" extra.
        assertEquals(zelda.userId, home.getIntent().getStringExtra("userId"));
        await("the user's home", () -> says(home.findViewById(R.id.id_nickname), nickname));
    }

    @Test
    public void noMatchShowsTheEmptyStateAndAShortTextIsNotSearched() throws Exception {
        String nobody = "nobody" + number();
        Activity search = search(nobody);
        EasyStatusView status = search.findViewById(R.id.esvlayout);
        await("the empty state", () -> status.getEmptyView().isShown());
        // The empty tip is the string resource formatted with the text that was searched.
        assertEquals(search.getString(R.string.sp_search_empty_tip, nobody),
                ((TextView) search.findViewById(R.id.id_noContent_tip)).getText().toString());

        // A two-letter search brings the tip toast instead, and the result list stays hidden.
        type(search, R.id.search_input, "ab");
        tap(search, R.id.search_btn);
        assertEquals(search.getString(R.string.sp_search_user_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(search.findViewById(R.id.rv_songs).isShown());
    }
}
