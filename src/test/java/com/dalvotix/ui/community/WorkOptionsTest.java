/*
 * Drives the options of a work's page. In the first test the signed-in user publishes the work and
 * so is its author: they edit the description, adding a tag picked from the tag search, set the
 * work private, which another user's request then meets, and delete it. The second test deletes
 * the work on the server first, then deletes it from the page and expects the not-exist toast with
 * no deleting dialog left showing. The third lets another user download the work and reads the
 * audio and lyric files saved for it. The after hook quits the app after each test.
 */
package com.dalvotix.ui.community;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.nextOf;
import static com.dalvotix.AppHost.says;
import static com.dalvotix.AppHost.tap;
import static com.dalvotix.AppHost.tapInDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;

import com.dalvotix.AppHost;
import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.network.ApiService;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.dao.WorkDownloadDao;
import com.dalvotix.ormlite.model.WorkDownload;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.dalvotix.ui.user.WorkDownloadActivity;
import com.karaoke.boomsing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The options of a work's page: its author edits its description, makes it private and deletes
 * it; another user downloads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class WorkOptionsTest {

    /**
     * The user leaves the app: the work's page stops playing.
     */
    @After
    public void leave() {
        AppHost.quit();
    }

    @Test
    public void theAuthorEditsTheDescriptionMakesTheWorkPrivateAndDeletesIt() throws Exception {
        Application app = AppHost.boot();
        // The other device exists so that the private work can be requested by someone other than
        // its author.
        OtherDevice other = Works.user();
        Works.signIn();
        // The signed-in user's own service publishes the work, which makes that user the author on
        // the page.
        ApiService api = ServiceManager.INS.getMideNixService();
        String workId = Works.published(api);
        WorkDetailActivity page = Works.open(app, workId);

        tap(page, R.id.id_optionImage);
        tapInDialog("Edit", R.id.edit);
        Activity edit = nextOf(WorkEditActivity.class);
        // "Rain at night " has 14 characters, so placing the caret at 14 puts the picked tag after
        // the trailing space.
        AppHost.type(edit, R.id.edit_text, "Rain at night ");
        ((EditText) edit.findViewById(R.id.edit_text)).setSelection(14);
        tap(edit, R.id.tag_entry);
        Activity tags = nextOf(TagSearchActivity.class);
        // The lowercase "#rain" row is found from "RAI", so the tag search ignores case.
        AppHost.type(tags, R.id.search_input, "RAI");
        AppHost.row(tags.findViewById(R.id.recycler_view), "#rain").performClick();
        // Hands the tag screen's result back to the edit screen, then done saves and closes the
        // edit screen.
        AppHost.returnResult(tags, edit);
        tap(edit, R.id.done);
        await("the description saved", edit::isFinishing);
        // The page receives the edit screen's result and shows the new description.
        AppHost.returnResult(edit, page);
        await("the new description", () -> says(page.findViewById(R.id.id_infoContainer), "Rain at night #rain"));
        // The stored description keeps a trailing space after the tag.
        assertEquals("Rain at night #rain ", api.getWorkDetail(workId).blockingFirst().getData().getWork().getDescription());

        // The privacy tap follows without reopening the options, so a dialog with the set-private
        // text must still be showing.
        tapInDialog(page.getString(R.string.sp_set_private), R.id.privacy);
        await("the work private", () -> page.getString(R.string.sp_set_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // The other user's request for the now private work gets code 10470 instead of the work.
        assertEquals(10470, other.api.getWorkDetail(workId).blockingFirst().getCode());

        tap(page, R.id.id_optionImage);
        tapInDialog("Delete", R.id.delete);
        // Two dialogs follow: the confirmation, then the success notice, whose button closes the
        // page.
        tapInDialog(page.getString(R.string.sp_sure_delete_work), R.id.dialog_btn_positive);
        tapInDialog(page.getString(R.string.sp_delete_success), R.id.dialog_btn_positive);
        assertTrue(page.isFinishing());
        // The author's own request now gets code 10402.
        assertEquals(10402, api.getWorkDetail(workId).blockingFirst().getCode());
    }

    @Test
    public void aDeleteOfAWorkAlreadyGoneClosesTheDeletingDialogWithItsNotice() throws Exception {
        Application app = AppHost.boot();
        Works.signIn();
        ApiService api = ServiceManager.INS.getMideNixService();
        String workId = Works.published(api);
        WorkDetailActivity page = Works.open(app, workId);
        // Deleting through the API first means the page's delete meets a work that is already
        // gone.
        api.deleteWork(workId).blockingFirst();

        tap(page, R.id.id_optionImage);
        tapInDialog("Delete", R.id.delete);
        tapInDialog(page.getString(R.string.sp_sure_delete_work), R.id.dialog_btn_positive);
        await("the notice", () -> page.getString(R.string.sp_the_cover_non_exist).equals(ShadowToast.getTextOfLatestToast()));
        // Checks every dialog Robolectric has recorded; none may both be showing and contain the
        // deleting text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && says(dialog.getWindow().getDecorView(), page.getString(R.string.sp_deleteing)));
        }
    }

    @Test
    public void anotherUserDownloadsTheWorkWithItsLyrics() throws Exception {
        Application app = AppHost.boot();
        String workId = Works.published(Works.user().api);
        Works.signIn();
        WorkDetailActivity page = Works.open(app, workId);
        tap(page, R.id.id_optionImage);
        tapInDialog("Download", R.id.download);

        nextOf(WorkDownloadActivity.class);
        // A one-element array lets the lambda store the record it finds, because captured locals
        // must be effectively final.
        WorkDownload[] download = new WorkDownload[1];
        // Polls the download table until a record for the work exists and its resource is marked
        // downloaded.
        await("the download", () -> (download[0] = WorkDownloadDao.getInstance().queryForWorkId(workId)) != null
                && download[0].getResourceDownloaded());
        // The saved audio file must hold exactly the two bytes {4, 2}.
        assertArrayEquals(new byte[]{4, 2}, Files.readAllBytes(new File(download[0].getResourceFilePath()).toPath()));
        // The lyric file is read as UTF-8; the line must follow a closing bracket, which ends an
        // LRC time tag.
        assertTrue(new String(Files.readAllBytes(new File(download[0].getLrcFilePath()).toPath()), "UTF-8")
                .contains("]Quiet rain upon my door"));
    }
}
