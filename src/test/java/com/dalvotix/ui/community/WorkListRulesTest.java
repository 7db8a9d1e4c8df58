/*
 * Checks how the community's list screens behave at their edges: paging the joins of a collab, a
 * collab id no work has, empty joins and tag lists, and another user's photo opened from their
 * home. The helper joins signs a new user in and opens JoinCollabsActivity directly with a Work
 * that carries only the id. Numbers come from a static counter shared by every test, each formed
 * as the counter with "000" appended, so no two devices or sign-ins share one within a run.
 */
package com.dalvotix.ui.community;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.next;
import static com.dalvotix.AppHost.nextOf;
import static com.dalvotix.AppHost.says;
import static com.dalvotix.AppHost.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvotix.AppHost;
import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.bean.Work;
import com.dalvotix.ui.SplashActivity;
import com.dalvotix.ui.user.OtherUserHomeActivity;
import com.dalvotix.view.EasyStatusView;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/**
 * The rules the community's lists rest on: paging by the last item held until a page comes back
 * empty, a work that is gone, lists with nothing in them, and another user's photos, which are
 * only shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class WorkListRulesTest {

    /**
     * Incremented before use, so the first number is "8170001000".
     */
    private static int lastNumber = 8170000;

    private static String number() {
        // For example, a counter of 8170001 yields "8170001000".
        return ++lastNumber + "000";
    }

    /**
     * The joins screen of the collab of the id, as a new user opens it.
     */
    private static Activity joins(String collab) {
        // The nickname uses the counter that number() just advanced.
        signIn(number(), "rule reader " + lastNumber);
        Work work = new Work();
        work.setWorkId(collab);
        // launch() supplies the context, and the Work with only its id set travels in the "work"
        // extra.
        return AppHost.open(new Intent(launch(), JoinCollabsActivity.class).putExtra("work", work));
    }

    @Test
    public void aCollabsJoinsPageByTheLastJoinUntilAPageComesBackEmpty() throws Exception {
        boot();
        String collab = new OtherDevice(number(), "Paged starter").publish("m6", "1", new byte[64]);
        for (int i = 1; i <= 6; i++) {
            Map<String, String> join = OtherDevice.take("m6", "10");
            // Each join points at the collab through originWorkId.
            join.put("originWorkId", collab);
            OtherDevice.publish(new OtherDevice(number(), "Joiner " + i).api, join, new byte[64]);
        }
        Activity joins = joins(collab);
        RecyclerView list = joins.findViewById(R.id.recyclerView);
        // the newest five first; the first joiner only on the next page, then the list's end
        await("the next page and the end", () -> {
            // Scrolls far down on every try, until both Joiner 1 and the no-more-results text are
            // shown.
            list.scrollBy(0, 10000);
            return says(list, "Joiner 1") && says(list, joins.getString(R.string.sp_no_more_results));
        });
        // The count covers all six joins, not just those of the first page.
        assertEquals("6 Joins", AppHost.text(joins, R.id.numberTv));
    }

    @Test
    public void aCollabThatIsGoneIsToldSoAndItsScreenCloses() throws Exception {
        boot();
        Activity joins = joins("w-gone");
        // "w-gone" is an id no work has, so the answer is the not-exist toast.
        await("the answer", () -> joins.getString(R.string.sp_the_cover_non_exist).equals(ShadowToast.getTextOfLatestToast()));
        // Advances the main looper's clock by two seconds, so a delayed close can run before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(joins.isFinishing());
    }

    @Test
    public void aCollabNobodyJoinedAndATagNoWorkHasShowTheirEmptyViews() throws Exception {
        boot();
        String collab = new OtherDevice(number(), "Lonely starter").publish("m6", "1", new byte[64]);
        Activity joins = joins(collab);
        EasyStatusView status = joins.findViewById(R.id.esvlayout);
        await("the empty joins", () -> status.getEmptyView().isShown());
        // The count is awaited on its own, since it is expected as "0 Joins" even with no joins.
        await("the joins' count", () -> "0 Joins".equals(AppHost.text(joins, R.id.numberTv)));

        // Opened with the joins screen as context and a tag no work uses.
        Activity tag = AppHost.open(new Intent(joins, TagWorkActivity.class).putExtra("tag", "unsung"));
        EasyStatusView works = tag.findViewById(R.id.easy_status_view);
        await("the empty tag", () -> works.getEmptyView().isShown() && says(tag.findViewById(R.id.join_count), "0 joined"));
    }

    @Test
    public void anotherUsersPhotosAreOnlyShown() throws Exception {
        Application app = boot();
        OtherDevice owner = new OtherDevice(number(), "Photo owner");
        // Gives the owner one photo.
        PhotoViewerTest.upload(owner.uploads, 1);
        signIn(number(), "photo viewer");
        // Opens the owner's home through a deep link to the splash screen that carries the owner's
        // id as userId.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("boomsing://user?userId=" + owner.userId)).setClass(app, SplashActivity.class));
        Activity home = nextOf(OtherUserHomeActivity.class);
        ((ViewPager) home.findViewById(R.id.myViewPager)).setCurrentItem(3);
        RecyclerView photos = home.findViewById(R.id.rv_albums);
        await("the photos", () -> photos.getChildCount() > 0);
        photos.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        // Another user's photo viewer must have its options view gone.
        assertEquals(View.GONE, next().findViewById(R.id.id_options).getVisibility());
    }
}
