/*
 * Exercises the signed-in user's own profile edits and photo album through the UI, then checks the
 * results against what the server returns through ApiService, such as getSelfUserInfo and
 * getGallery. Each test boots the app, signs in with its own number and launches the main screen.
 * It walks the screens with AppHost helpers, using next for each started activity and await to
 * poll for saves that finish asynchronously. The shared upload helper adds a generated PNG through
 * the albums screen's camera cell and a picker result; both the avatar edit and the album test
 * rely on it.
 */
package com.dalvotix.ui.user;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.back;
import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.next;
import static com.dalvotix.AppHost.reply;
import static com.dalvotix.AppHost.returnTo;
import static com.dalvotix.AppHost.says;
import static com.dalvotix.AppHost.signIn;
import static com.dalvotix.AppHost.started;
import static com.dalvotix.AppHost.tap;
import static com.dalvotix.AppHost.tapInDialog;
import static com.dalvotix.AppHost.tapItem;
import static com.dalvotix.AppHost.tapText;
import static com.dalvotix.AppHost.text;
import static com.dalvotix.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.dalvotix.TestApp;
import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.bean.Photo;
import com.dalvotix.network.ApiService;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.PhotoManager;
import com.dalvotix.session.UserSession;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The user's own profile and albums, from the me tab through their screens, against the server
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ProfileTest {

    @Test
    public void eachEditOfTheProfileIsSavedOnTheServerAndShownAgain() throws Exception {
        boot();
        signIn("8040000001", "profile-first");
        Activity main = launch();
        tap(main, R.id.tab_me);
        tap(main, R.id.id_openProfile);
        Activity profile = next();

        tap(profile, R.id.nicknameBox);
        Activity nickname = next();
        type(nickname, R.id.id_nickname, "profile-second");
        tap(nickname, R.id.id_submit);
        // Each edit screen finishes itself once its save completes, so waiting for isFinishing
        // keeps the edits in order: the next box is tapped only after the previous value is
        // stored.
        await("the nickname saved", nickname::isFinishing);
        tap(profile, R.id.genderBox);
        tapItem(profile.getString(R.string.sp_female));
        tap(profile, R.id.birthBox);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so updateDate(1990, 4, 17) is 17 May 1990, which the
        // server returns below as 1990-05-17.
        date.updateDate(1990, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(profile, R.id.signBox);
        Activity sign = next();
        type(sign, R.id.id_signEdit, "Sings in the rain");
        tap(sign, R.id.id_submit);
        await("the signature saved", sign::isFinishing);
        tap(profile, R.id.locationBox);
        Activity location = next();
        tapText(location, "Kenya");
        tapText(location, "Mombasa");
        tap(location, R.id.right_btn);
        await("the location saved", location::isFinishing);
        tap(profile, R.id.portraitBox);
        Activity albums = next();
        // upload returns the URL of the photo it added, and the server's avatar is expected to
        // equal it.
        String photo = upload(albums);
        tap(albums, R.id.id_complete_btn);
        await("the avatar saved", albums::isFinishing);
        // Going back to the profile screen lets it show the saved values that the second assertion
        // reads.
        back(profile);

        FollowAbleUser saved = ServiceManager.INS.getMideNixService().getSelfUserInfo().blockingFirst().getData();
        // All the fields are joined into one string, so a failure shows every field at once. The
        // server keeps the sex as "F" and the country code as 254 beside the country name Kenya.
        assertEquals("profile-second F 1990-05-17 Sings in the rain 254 Kenya Mombasa " + photo,
                saved.getNickName() + " " + saved.getSex() + " " + saved.getBirth() + " " + saved.getSign() + " "
                        + saved.getCountryCode() + " " + saved.getCountryName() + " " + saved.getCityName() + " "
                        + saved.getAvatar());
        // The screen shows the gender as the sp_female string rather than "F", and the location as
        // country and city joined by a comma.
        assertEquals("profile-second " + profile.getString(R.string.sp_female) + " 1990-05-17 Sings in the rain Kenya, Mombasa",
                text(profile, R.id.nickname) + " " + text(profile, R.id.gender) + " " + text(profile, R.id.birth)
                        + " " + text(profile, R.id.sign) + " " + text(profile, R.id.location));
    }

    @Test
    public void photosUploadedToTheAlbumPageInAndOneIsDeleted() throws Exception {
        boot();
        signIn("8040000002", "album-first");
        Activity main = launch();
        tap(main, R.id.tab_me);
        ((ViewPager) main.findViewById(R.id.myViewPager)).setCurrentItem(3);
        String first = upload(main);
        // After the second upload, PhotoManager holds two photos, newest first, as upload's own
        // return value relies on.
        upload(main);
        RecyclerView photos = main.findViewById(R.id.rv_albums);
        // Child 0 is the camera cell, so child 1 is the newest photo, the second upload. Deleting
        // it should leave only `first`.
        photos.getChildAt(1).findViewById(R.id.iv_photo).performClick();
        Activity pager = next();
        tap(pager, R.id.id_options);
        tapItem(pager.getString(R.string.sp_delete));
        tapInDialog(pager.getString(R.string.sp_sure_delete_photo), R.id.dialog_btn_positive);
        // The delete is asynchronous; PhotoManager's list shrinking from two photos to one marks
        // its completion.
        await("the photo deleted", () -> PhotoManager.getInstance().getPhotos().size() == 1);
        pager.onBackPressed();
        back(main);

        // The list holds the camera cell, the one remaining photo and the footer: 1 + 1 + 1 = 3.
        assertEquals("the camera, the photo left and the footer", 3, photos.getAdapter().getItemCount());
        List<Photo> saved = ServiceManager.INS.getMideNixService().getGallery(null).blockingFirst().getData().getGallery();
        assertEquals(Collections.singletonList(first), urls(saved));
    }

    @Test
    public void aNicknameIsGivenAndFreeAndTheGalleryPagesNewestFirstAndKeepsTheAvatar() throws Exception {
        boot();
        // The first sign-in only creates an account holding the nickname "rule-taken". The second
        // leaves "rule-holder" signed in to try to take it.
        signIn("8040000003", "rule-taken");
        signIn("8040000004", "rule-holder");
        Activity main = launch();
        tap(main, R.id.tab_me);
        tap(main, R.id.id_openProfile);
        tap(next(), R.id.nicknameBox);
        Activity nickname = next();
        // An empty nickname is refused on the screen itself: submit is disabled before any
        // request.
        type(nickname, R.id.id_nickname, "");
        assertFalse(nickname.findViewById(R.id.id_submit).isEnabled());
        type(nickname, R.id.id_nickname, "rule-taken");
        tap(nickname, R.id.id_submit);
        // The taken nickname is refused with the generic sp_request_error tip, and the session
        // keeps the old nickname.
        await("the refusal", () -> says(nickname.findViewById(R.id.id_customTipBar), nickname.getString(R.string.sp_request_error)));
        assertEquals("rule-holder", UserSession.getInstance().getUser().getNickName());
        ApiService api = ServiceManager.INS.getMideNixService();
        // A blank nickname, an unknown sex and a future birth date are each sent alone, straight
        // to the server. Each is expected to return 10001, and the field name labels a failing
        // assertion.
        for (String[] field : new String[][]{{"nickName", " "}, {"sex", "X"}, {"birthDate", "2999-01-01"}}) {
            assertEquals(field[0], 10001, api.updateUserInfo(Collections.singletonMap(field[0], field[1])).blockingFirst().getCode());
        }

        List<String> uploaded = new ArrayList<>();
        // 13 uploads, each with different bytes (the third is i), so every image is distinct. Each
        // URL is inserted at index 0, so `uploaded` ends newest first, the order the gallery is
        // expected to return.
        for (int i = 0; i < 13; i++) {
            uploaded.add(0, ServiceManager.INS.getUploadService().uploadImage(MultipartBody.Part.createFormData("image", i + ".png",
                    RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, (byte) i}))).blockingFirst().getData().getUrl());
        }
        // A null cursor fetches the first page. The last image id on that page is the cursor for
        // the next page.
        List<Photo> first = api.getGallery(null).blockingFirst().getData().getGallery();
        List<Photo> rest = api.getGallery(first.get(11).getImageId()).blockingFirst().getData().getGallery();
        // Pages hold 12 photos: the first page holds the 12 newest, and the second holds the one
        // oldest upload.
        assertEquals(uploaded.subList(0, 12), urls(first));
        assertEquals(uploaded.subList(12, 13), urls(rest));
        // The oldest photo becomes the avatar, with code 0 expected.
        assertEquals(0, api.updateAvatar(rest.get(0).getImageId()).blockingFirst().getCode());
        // Fetching the second page again shows its one photo flagged as the avatar.
        assertTrue(api.getGallery(first.get(11).getImageId()).blockingFirst().getData().getGallery().get(0).getIsAvatar());
        // Deleting the avatar's image is expected to be refused with 10001, so the gallery keeps
        // it.
        assertEquals(10001, api.deleteImage(Collections.singletonMap("imageIds[0]", rest.get(0).getImageId())).blockingFirst().getCode());
    }

    /**
     * The URLs keep the gallery's order, so the list comparisons above check the order as well as
     * the content.
     */
    private static List<String> urls(List<Photo> photos) {
        List<String> urls = new ArrayList<>();
        for (Photo photo : photos) {
            urls.add(photo.getUrl());
        }
        return urls;
    }

    /**
     * Picks a new photo from the gallery through the albums screen's camera cell, once uploaded
     * to the user's gallery; returns its address there.
     */
    static String upload(Activity albums) throws Exception {
        RecyclerView photos = albums.findViewById(R.id.rv_albums);
        // The wait needs the grid drawn and no dialog showing. getLatestDialog is null until some
        // dialog has been shown, hence the null check before isShowing.
        await("the album", () -> photos.getChildCount() > 0
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        // The count is taken first, so the wait below detects exactly one new item.
        int before = photos.getAdapter().getItemCount();
        // Child 0 is the camera cell that opens the choice of source.
        photos.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        tapItem(albums.getString(R.string.sp_local_album));
        Activity picker = next();
        File file = new File(albums.getCacheDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 bitmap is written as a PNG to the cache dir, so the picker can return a
            // real image file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // reply answers the picker's started intent with RESULT_OK and the file's URI, as a user's
        // pick would. returnTo then brings the albums screen back to the front.
        reply(picker, started(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        returnTo(albums, picker);
        await("the photo's upload", () -> photos.getAdapter().getItemCount() == before + 1);
        // PhotoManager lists photos newest first, so index 0 is the one just uploaded.
        return PhotoManager.getInstance().getPhotos().get(0).getUrl();
    }
}
