package com.dalvotix.ui.user;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.item;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.next;
import static com.dalvotix.AppHost.row;
import static com.dalvotix.AppHost.says;
import static com.dalvotix.AppHost.signIn;
import static com.dalvotix.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.ProgressDialog;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Another user's home, opened from the followings list: their news (the works they published
 * and transmitted), their uploads and their collabs, against the server replacement, the other
 * users on their phones; a private work seen by its author alone, and news deleted by their
 * author.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class OtherUserHomeTest {

    private static int lastNumber = 8208100;

    private static String number() {
        return String.valueOf(++lastNumber) + "00";
    }

    /**
     * From the app's start as a new user who follows the other user, opens their home from the
     * followings list.
     */
    private static Activity home(OtherDevice other, String nickname) {
        signIn(number(), "Me" + lastNumber);
        ServiceManager.INS.getMideNixService().followUser(other.userId).blockingFirst();
        Activity main = launch();
        tap(main, R.id.tab_me);
        tap(main, R.id.id_interest_con);
        item(next(), R.id.id_recyclerview, nickname).performClick();
        return next();
    }

    /**
     * The tab of a home (0 news, 1 uploads, 2 collabs), once it shows the text.
     */
    static View tab(Activity home, int index, String shown) {
        View page = ((FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.myViewPager)).getAdapter())
                .getItem(index).getView();
        await("the tab to show " + shown, () -> says(page, shown));
        return page;
    }

    /**
     * The count in the head of the tab.
     */
    static String count(View tab) {
        return ((TextView) tab.findViewById(R.id.id_number_tv)).getText().toString();
    }

    /**
     * Waits for the tab to show its empty list.
     */
    static void awaitEmpty(View tab) {
        View empty = ((EasyStatusView) tab.findViewById(R.id.esvlayout)).getEmptyView();
        await("the empty list", empty::isShown);
    }

    @Test
    public void listsTheirNewsUploadsAndCollabs() throws Exception {
        boot();
        OtherDevice amy = new OtherDevice(number(), "Amy" + lastNumber);
        String zedName = "Zed" + lastNumber;
        OtherDevice zed = new OtherDevice(number(), zedName);
        zed.publish("m4", "0", new byte[]{1});
        zed.publish("m6", "1", new byte[]{2});
        zed.api.createNews(amy.publish("m5", "0", new byte[]{3}), "Listen to Amy", "news_transmit").blockingFirst();
        Activity home = home(zed, zedName);

        View news = tab(home, 0, "Listen to Amy");
        for (String work : new String[]{"Quiet Rain", "Hold My Hand", "City Lights"}) {
            row(news.findViewById(R.id.recyclerView), work);
        }
        // the uploads and the collabs, each with its count
        View uploads = tab(home, 1, "Quiet Rain");
        assertFalse(says(uploads, "Hold My Hand"));
        assertEquals("1", count(uploads));
        View collabs = tab(home, 2, "Hold My Hand");
        assertTrue(says(collabs, "0 Joins"));
        assertEquals("1", count(collabs));
    }

    @Test
    public void privateWorksAreSeenByTheirAuthorAlone() throws Exception {
        boot();
        String zedName = "Zed" + lastNumber;
        OtherDevice zed = new OtherDevice(number(), zedName);
        String secret = zed.publish("m4", "0", new byte[]{1}, "secret", "1");
        zed.publish("m6", "1", new byte[]{2}, "secret", "1");
        zed.publish("m5", "0", new byte[]{3});
        Activity home = home(zed, zedName);

        View uploads = tab(home, 1, "City Lights");
        assertFalse(says(uploads, "Quiet Rain"));
        assertEquals("1", count(uploads));
        View collabs = tab(home, 2, "0");
        awaitEmpty(collabs);
        // nor are they news, nor can they be transmitted; their author sees them
        assertEquals(1, ServiceManager.INS.getMidenixServiceV4().getLatestActivities(1, 1, zed.userId, 10, false)
                .blockingFirst().getData().getLatests().size());
        assertEquals(10402, ServiceManager.INS.getMideNixService().createNews(secret, "", "news_transmit").blockingFirst().getCode());
        assertEquals(10001, zed.api.createNews(secret, "", "news_transmit").blockingFirst().getCode());
        assertEquals(2, zed.api.getUserWorks(new HashMap<>()).blockingFirst().getData().getWorks().size());
    }

    @Test
    public void theNewsOfAWorkDeletedFromOnesActivityGoesAndTheWorkStays() throws Exception {
        boot();
        OtherDevice other = new OtherDevice(number(), "Al" + lastNumber);
        String me = signIn(number(), "Me" + lastNumber);
        OtherDevice.publish(ServiceManager.INS.getMideNixService(), "m4", "0", new byte[]{1});
        Activity main = launch();
        tap(main, R.id.tab_me);
        View news = tab(main, 0, "Quiet Rain");
        View delete = row(news.findViewById(R.id.recyclerView), "Quiet Rain").findViewById(R.id.id_delete_iv);
        delete.performClick();
        delete.performClick();
        // both confirmed at once: the second while the first delete is on its way
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing() && says(dialog.getWindow().getDecorView(), main.getString(R.string.sp_sure_delete_activity))) {
                dialog.findViewById(R.id.confirm).performClick();
            }
        }

        await("the news gone", () -> !says(news.findViewById(R.id.recyclerView), "Quiet Rain"));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        assertEquals(0, other.social.getLatestActivities(1, 1, me, 10, false).blockingFirst().getData().getLatests().size());
        tab(main, 1, "Quiet Rain");
    }
}
