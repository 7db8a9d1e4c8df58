/*
 * Robolectric tests of the sing tab's own-songs pages. One test registers an accompaniment with
 * the server as if it had been synced from another phone, then checks that it is listed, that it
 * leads to the choose screen and that deleting it removes it from the page and from the server.
 * The other stores a take on this device and checks that it plays, opens the publish screen and is
 * deleted together with its file. Both tests reach their page through tab and delete through
 * longTapText.
 */
package com.dalvotix.ui.song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.AppHost;
import com.dalvotix.TestApp;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.dao.LocalRecordDao;
import com.dalvotix.ormlite.model.LocalRecord;
import com.dalvotix.songengine.SongChooseActivity;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.ui.user.LocalRecordPlayActivity;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The user's own songs on the sing tab: the accompaniments downloaded on any of the user's
 * devices, and the takes kept on this one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MySongsTest {

    private static MainActivity tab(int page) {
        MainActivity main = (MainActivity) AppHost.launch();
        AppHost.tap(main, R.id.tab_sing);
        ((ViewGroup) main.findViewById(R.id.nts)).getChildAt(page).performClick();
        return main;
    }

    private static void longTapText(MainActivity main, String shown) {
        // The view showing the text may not accept long clicks, so the loop climbs its parents
        // until it reaches the row that does.
        View row = AppHost.find(main.getWindow().getDecorView(), shown);
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        // The long click opens a confirm dialog, answered with its positive button, which is
        // looked for under the delete string as its title.
        AppHost.tapInDialog(main.getString(R.string.sp_delete), R.id.dialog_btn_positive);
    }

    private static int syncedAccompaniments() {
        // Syncing an empty JSON array adds nothing, so the size of the reply's list is the number
        // of accompaniments the server holds for this user.
        return ServiceManager.INS.getMideNixService().getAccompanimentSync(RequestBody.create(MediaType.parse("application/json"), "[]"))
                .blockingFirst().getData().getAccompaniments().size();
    }

    @Test
    public void anAccompanimentFromAnotherDeviceIsListedSungAgainAndDeleted() throws Exception {
        AppHost.boot();
        AppHost.signIn("8050000001", "two-phones");
        // the user's other phone downloaded Jowo
        ServiceManager.INS.getMideNixService().getAccompanimentSync(RequestBody.create(MediaType.parse("application/json"),
                "[{\"id\":\"m8\",\"songId\":\"m8\",\"songName\":\"Jowo\",\"artists\":\"Bayo King\",\"accompanimentType\":\"0\","
                        + "\"filePath\":\"/other/phone/m8\"}]")).blockingFirst();
        MainActivity main = tab(1);
        Songs.tapSing(main, "Jowo");
        // The sing flow hands the song's id, m8, to the choose screen in the song_engin_id extra.
        assertEquals("m8", AppHost.nextOf(SongChooseActivity.class).getIntent().getStringExtra("song_engin_id"));

        longTapText(main, "Jowo");
        AppHost.await("the accompaniment to go", () -> !AppHost.says(main.findViewById(R.id.songViewPager), "Jowo"));
        // The page and the server are checked separately, each by polling until the accompaniment
        // is gone.
        AppHost.await("the server to forget it", () -> syncedAccompaniments() == 0);
    }

    @Test
    public void aKeptTakeIsPlayedPublishedAndDeleted() throws Exception {
        AppHost.boot();
        AppHost.signIn("8050000002", "keeper");
        // Songs.keptTake stores a 31000 ms take as a local record; its id and file path are
        // checked at the end.
        LocalRecord take = Songs.keptTake("m5", "City Lights", 31000);
        MainActivity main = tab(2);
        AppHost.tapText(main, "City Lights");
        AppHost.nextOf(LocalRecordPlayActivity.class);
        AppHost.tap(main, R.id.id_uploadbtn);
        ShareActivity share = AppHost.nextOf(ShareActivity.class);
        // The publish screen receives the same take as the serializable localRecord extra,
        // compared by id.
        assertEquals(take.getId(), ((LocalRecord) share.getIntent().getSerializableExtra("localRecord")).getId());

        longTapText(main, "City Lights");
        // Deleting the take removes both its database row and its audio file.
        assertTrue(LocalRecordDao.getInstance().query().isEmpty());
        assertFalse(new File(take.getFilePath()).exists());
    }
}
