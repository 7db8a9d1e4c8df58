/*
 * Checks the album on the user's own page and the photo pager it opens. Two photos are uploaded
 * through the upload service, and the older one is opened, made the avatar through the options
 * menu, then saved. The avatar change is checked on the server, and the save as exactly one file
 * under the device's external storage. upload is static and package-visible, so it is callable
 * without a test instance.
 */
package com.dalvotix.ui.community;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.next;
import static com.dalvotix.AppHost.signIn;
import static com.dalvotix.AppHost.tap;
import static com.dalvotix.AppHost.tapItem;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.dalvotix.TestApp;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.network.UploadApi;
import com.dalvotix.session.PhotoManager;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The photo viewer over the user's album: a photo shown large is made the avatar, after which it
 * can only be saved, and is saved to the device's pictures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PhotoViewerTest {

    /**
     * Puts photos in the gallery of the user of the upload service, as the album's uploads do.
     */
    static void upload(UploadApi uploads, int count) {
        for (int i = 0; i < count; i++) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Each image is 40 + i pixels wide, so the uploads differ: 40×30, then 41×30.
            Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            // Sent as a multipart part named image with a file name built from the index, waiting
            // for each upload before the next.
            uploads.uploadImage(MultipartBody.Part.createFormData("image", i + ".png",
                    RequestBody.create(MediaType.parse("image/png"), png.toByteArray()))).blockingFirst();
        }
    }

    @Test
    public void aPhotoOfTheAlbumIsMadeTheAvatarAndSaved() throws Exception {
        boot();
        signIn("8160000001", "photographer");
        // Two photos, so the older one sits at the second place in the album.
        upload(ServiceManager.INS.getUploadService(), 2);
        Activity main = launch();
        tap(main, R.id.tab_me);
        ((ViewPager) main.findViewById(R.id.myViewPager)).setCurrentItem(3);
        RecyclerView photos = main.findViewById(R.id.rv_albums);
        // More than two cells means the camera's cell and both photos are laid out.
        await("the album", () -> photos.getChildCount() > 2);
        // after the camera's cell, the newest photo, then the older one
        photos.getChildAt(2).findViewById(R.id.iv_photo).performClick();
        Activity pager = next();
        // The pager opens on index 1: the camera cell is not a page, so the third cell is the
        // second photo.
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.photoPagerFragment)).getCurrentItem());

        tap(pager, R.id.id_options);
        tapItem(pager.getString(R.string.sp_set_as_avatar));
        // The older photo is second in PhotoManager's list, matching the pager's index 1.
        String older = PhotoManager.getInstance().getPhotos().get(1).getUrl();
        await("the new avatar", () -> older.equals(ServiceManager.INS.getMideNixService().getSelfUserInfo()
                .blockingFirst().getData().getAvatar()));
        tap(pager, R.id.id_options);
        tapItem(pager.getString(R.string.sp_preservation));
        // Saving writes into midenix/savePic on external storage; the test waits until exactly one
        // file is there.
        File saved = new File(Environment.getExternalStorageDirectory(), "midenix/savePic");
        await("the photo saved", () -> saved.list() != null && saved.list().length == 1);
    }
}
