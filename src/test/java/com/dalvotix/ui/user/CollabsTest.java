/*
 * Tests invites to a collab from the me tab's collab list, with the invitees as other devices on
 * the local server that read their own IMs. invite() signs in a new user, publishes a collab of
 * m6, has another device join it, follows the given devices and opens the invite screen from the
 * collab's row. It also stores the collab's work id in the collab field for the assertions.
 * invited() polls a device's received IMs and decodes the first one's payload. number() draws
 * unique phone numbers from a static counter, so a test's users never clash with another test's.
 */
package com.dalvotix.ui.user;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.item;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.nextOf;
import static com.dalvotix.AppHost.row;
import static com.dalvotix.AppHost.says;
import static com.dalvotix.AppHost.signIn;
import static com.dalvotix.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;
import android.view.View;

import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.im.ImAdapter;
import com.dalvotix.network.ApiService;
import com.dalvotix.network.ServiceManager;
import com.karaoke.boomsing.R;
import com.tencent.imsdk.TIMManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.LocalServer;

/**
 * The user's collabs on the me tab, with the users who joined each, and the invites to a collab
 * sent to followed users through the IM stand-in, against the server replacement, the others on
 * their phones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CollabsTest {

    /**
     * Advanced before each use; 8208200 gives first "820820100", then "820820200".
     */
    private static int lastNumber = 8208200;

    private String collab;

    private static String number() {
        return String.valueOf(++lastNumber) + "00";
    }

    /**
     * From the app's start as a new user with a collab of the song m6 ("Hold My Hand") who follows
     * the users, opens the invite screen from the collab's row on the me tab.
     */
    private Activity invite(OtherDevice... followed) throws Exception {
        // The name reuses the counter just advanced by number(), so it matches the number's
        // digits.
        signIn(number(), "Me" + lastNumber);
        ApiService api = ServiceManager.INS.getMideNixService();
        // chorusType "1" publishes a collab others can join. Its work id is kept for checking the
        // invite's payload.
        collab = OtherDevice.publish(api, "m6", "1", new byte[]{1});
        // A second device publishes with chorusType "10" and originWorkId set to the collab, which
        // is what makes the row read "1 Joins".
        new OtherDevice(number(), "Amy" + lastNumber).publish("m6", "10", new byte[]{2}, "originWorkId", collab);
        for (OtherDevice user : followed) {
            api.followUser(user.userId).blockingFirst();
        }
        Activity main = launch();
        tap(main, R.id.tab_me);
        // Page 2 of the me tab, as OtherUserHomeTest.tab returns it once "Hold My Hand" is shown.
        View collabs = OtherUserHomeTest.tab(main, 2, "Hold My Hand");
        View row = row(collabs.findViewById(R.id.recyclerView), "Hold My Hand");
        assertTrue(says(row, "1 Joins"));
        await("the collabs' count", () -> "1".equals(OtherUserHomeTest.count(collabs)));
        row.findViewById(R.id.inviteTv).performClick();
        return nextOf(CollabInviteActivity.class);
    }

    /**
     * Waits for an invite on the user's phone; returns its data.
     */
    private static JSONObject invited(OtherDevice user) throws Exception {
        List<JSONArray> received = new ArrayList<>();
        // The lambda cannot throw checked exceptions, so a failure to read the IMs becomes an
        // AssertionError and fails the wait at once. The wait ends when at least one message has
        // arrived.
        await("the invite on the other phone", () -> {
            try {
                received.addAll(user.receivedIms());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return !received.isEmpty();
        });
        JSONObject elem = received.get(0).getJSONObject(0);
        // The first element of the first message has a data field: Base64 without line wrapping,
        // decoded as UTF-8 JSON.
        return new JSONObject(new String(Base64.decode(elem.getString("data"), Base64.NO_WRAP), "UTF-8"));
    }

    @Test
    public void invitesAFollowedUserToTheirCollabFromTheCollabsList() throws Exception {
        boot();
        // lastNumber is read before number() advances it, so the name carries the previous value.
        // It is still unique, since each number() call moves the counter on.
        String cyName = "Cy" + lastNumber;
        OtherDevice cy = new OtherDevice(number(), cyName);
        Activity invite = invite(cy);
        item(invite, R.id.user_list, cyName).findViewById(R.id.select).performClick();
        tap(invite, R.id.send);

        JSONObject data = invited(cy);
        assertEquals("collab_invite", data.getString("type"));
        assertEquals(collab, data.getJSONObject("work").getString("workId"));
        // Waits for sp_send_success so the send round has finished before the test ends.
        await("the round's end", () -> invite.getString(R.string.sp_send_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anInviteThatFailsToSendStaysPickedAndGoesWithTheNextSend() throws Exception {
        boot();
        String deeName = "Dee" + lastNumber;
        OtherDevice dee = new OtherDevice(number(), deeName);
        Activity invite = invite(dee);
        item(invite, R.id.user_list, deeName).findViewById(R.id.select).performClick();
        // Logs the IM in and waits for a login user before the server stops, so the send starts
        // with the IM logged in.
        ImAdapter.INS.login();
        await("the IM's login", () -> !TIMManager.getInstance().getLoginUser().isEmpty());
        LocalServer.stop();
        try {
            tap(invite, R.id.send);
            await("the round's end", () -> invite.getString(R.string.sp_send_fail).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            LocalServer.start();
        }
        // Dee is not picked again, yet still gets the invite, so the failed send kept her
        // selection.
        tap(invite, R.id.send);
        assertEquals(collab, invited(dee).getJSONObject("work").getString("workId"));
    }

    @Test
    public void aSixthInviteeIsRefusedAndTheFivePickedAreInvited() throws Exception {
        boot();
        OtherDevice[] users = new OtherDevice[6];
        String[] names = new String[6];
        for (int i = 0; i < users.length; i++) {
            names[i] = "Fo" + lastNumber;
            users[i] = new OtherDevice(number(), names[i]);
        }
        Activity invite = invite(users);
        // Picking the sixth user runs past the limit of five and shows invite_limit.
        for (String name : names) {
            row(invite.findViewById(R.id.user_list), name).findViewById(R.id.select).performClick();
        }
        assertEquals(invite.getString(R.string.invite_limit), ShadowToast.getTextOfLatestToast());
        tap(invite, R.id.send);

        // Each of the first five must receive an invite. The sixth is checked once, after the
        // others arrived, and must have none.
        for (int i = 0; i < 5; i++) {
            invited(users[i]);
        }
        assertTrue(users[5].receivedIms().isEmpty());
    }
}
