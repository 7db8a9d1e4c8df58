/*
 * Publishes three works with "#rain" in their descriptions from three devices, one of them marked
 * secret. A new user then opens the tag's page by clicking the hashtag span on a work's card in
 * the recent list. The test checks the tag's title, description and joined count, and that the
 * page lists two works with the newest first. It also checks that closing the page removes one
 * listener from the player service. The helper publish builds a take with OtherDevice.take and
 * sets its description and secret fields.
 */
package com.dalvotix.ui.community;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.nextOf;
import static com.dalvotix.AppHost.says;
import static com.dalvotix.AppHost.signIn;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dalvotix.AppHost;
import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.view.player.IjkMediaService;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/**
 * A tag's page, reached by the hashtag of a work's description on a card: the tag as the editors
 * describe it, how many singers used it, and its public works, newest first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class TagTest {

    private static void publish(String mobile, String musicId, String description, boolean secret) throws Exception {
        Map<String, String> take = OtherDevice.take(musicId, "0");
        take.put("description", description);
        // Only the second work is sent with "1", and the expectations of "2 joined" and two listed
        // works leave it out.
        take.put("secret", secret ? "1" : "0");
        OtherDevice.publish(new OtherDevice(mobile, "Tagger " + mobile).api, take, new byte[64]);
    }

    @Test
    public void aHashtagOnACardOpensItsTagWithItsSingersAndPublicWorks() throws Exception {
        boot();
        publish("8130000001", "m4", "Grey skies #rain", false);
        publish("8130000002", "m9", "Kept to myself #rain", true);
        publish("8130000003", "m1", "Morning #rain and sun", false);
        signIn("8130000004", "tag reader");
        MainActivity main = (MainActivity) launch();
        // Page 2 of the community tab is the recent list; the card is found by its description
        // text.
        TextView description = WorkCardTest.card(WorkCardTest.communityPage(main, 2), "Morning #rain")
                .findViewById(R.id.id_shareText);
        Spanned text = (Spanned) description.getText();
        // The first ClickableSpan in the description is taken as the hashtag's, and calling its
        // onClick acts as a tap on that part of the text.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(description);

        Activity tag = nextOf(TagWorkActivity.class);
        // The joined count is awaited first, so the later reads run on a page that has been filled
        // in.
        await("the tag", () -> says(tag.findViewById(R.id.join_count), "2 joined"));
        assertEquals("rain", AppHost.text(tag, R.id.title));
        assertEquals("Songs about the rain and the days it brings", AppHost.text(tag, R.id.desc));
        RecyclerView works = tag.findViewById(R.id.recycler_view);
        // The older public work, titled Quiet Rain, must be listed too.
        AppHost.item(tag, R.id.recycler_view, "Quiet Rain");
        assertEquals(2, works.getAdapter().getItemCount());
        // Morning Light, published last, is the title expected in the work_name view that is read.
        assertEquals("Morning Light", AppHost.text(tag, R.id.work_name));

        // the user leaves the page, which stops following the player
        List<?> listeners = ReflectionHelpers.getField(AppHost.service(IjkMediaService.class), "listeners");
        // Reads the player service's private listeners list by reflection and notes its size
        // before the page closes.
        int following = listeners.size();
        tag.finish();
        // Closing must remove exactly one listener; a size that stays the same means the page
        // still follows the player.
        await("the page to stop following the player", () -> listeners.size() == following - 1);
    }
}
