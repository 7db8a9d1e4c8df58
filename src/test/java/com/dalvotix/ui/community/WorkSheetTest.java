/*
 * Robolectric test of the work sheet screen reached by a deep link. One user publishes three takes
 * from another device (one with a hashtag description that is then listened to once), a second
 * user signs in on this phone and opens the sheet's link through the splash screen. The test then
 * reads the sheet's header text and the rows of its works list, scrolling to reach the second row.
 */
package com.dalvotix.ui.community;

import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.nextOf;
import static com.dalvotix.AppHost.signIn;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalvotix.AppHost;
import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.ui.SplashActivity;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * A work sheet, the editors' list of the works of its songs and tags, opened by its link: the
 * editors' words above the works, the most played first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class WorkSheetTest {

    @Test
    public void aSheetsLinkOpensItsWorksTheMostPlayedFirst() throws Exception {
        Application app = boot();
        OtherDevice singer = new OtherDevice("8140000001", "Sheet singer");
        // The take's form fields from OtherDevice.take get a description carrying a hashtag, which
        // is the text the list is later searched for.
        Map<String, String> tagged = OtherDevice.take("m1", "0");
        tagged.put("description", "Light #drizzle");
        String played = OtherDevice.publish(singer.api, tagged, new byte[64]);
        singer.publish("m8", "0", new byte[64]);
        singer.publish("m1", "0", new byte[64]);
        // One listen is counted for the tagged work, which is the one expected in the first row.
        singer.api.countListen(played).blockingFirst();
        signIn("8140000002", "sheet reader");
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("boomsing://works/list?id=rainy-day")).setClass(app, SplashActivity.class));

        Activity sheet = nextOf(WorkSheetActivity.class);
        AppHost.item(sheet, R.id.recyclerView, "Light #drizzle");
        assertEquals("Songs for a rainy day, picked by the editors", AppHost.text(sheet, R.id.id_recommendsTv));
        RecyclerView works = sheet.findViewById(R.id.recyclerView);
        // Three takes were published, but the sheet is expected to list only two works.
        assertEquals(2, works.getAdapter().getItemCount());
        assertEquals("Morning Light", ((TextView) works.getChildAt(0).findViewById(R.id.id_musicname)).getText().toString());
        // The second row is only bound after scrolling, so the Jowo work is searched for after
        // scrollToPosition.
        works.scrollToPosition(1);
        AppHost.item(sheet, R.id.recyclerView, "Jowo");
    }
}
