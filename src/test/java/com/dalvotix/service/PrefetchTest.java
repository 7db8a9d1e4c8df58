/*
 * Runs a signed-in start of the app, then waits on the file system and the advertisement database
 * for the prefetched pictures. Gift pictures are located by the MD5 of their full server address,
 * so the expected file follows from the address alone. The ad's file is derived from the ad's id
 * and recorded in its imgPath.
 */
package com.dalvotix.service;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalvotix.TestApp;
import com.dalvotix.ormlite.dao.AdvertisementDao;
import com.dalvotix.ormlite.model.Advertisement;
import com.dalvotix.songengine.utils.SongFileUtils;
import com.midenix.songengine.utils.Md5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import server.LocalServer;

/**
 * The app's start (the splash screen, then the main screen) fetches, in the background, the pictures of the gifts and the ads that the
 * server lists, each into its file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PrefetchTest {

    @Test
    public void theGiftsAndTheAdsTheServerListsAreFetchedIntoTheirFiles() throws Exception {
        boot();
        signIn("8040000601", "prefetch-first");
        launch();
        File rose = SongFileUtils.getGifFile(Md5Utils.md5(LocalServer.ADDRESS + "/files/gifts/rose.png"));
        File microphone = SongFileUtils.getGifFile(Md5Utils.md5(LocalServer.ADDRESS + "/files/gifts/microphone.png"));
        // Waiting for the exact sizes, not just for the files to exist, keeps a partly written
        // file from passing. The rose's bytes are then compared with the stub file of the same
        // name.
        await("the gifts' pictures", () -> rose.length() == 74 && microphone.length() == 72);
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/gifts/rose.png").toPath()), Files.readAllBytes(rose.toPath()));

        await("the ad's picture", () -> AdvertisementDao.getInstance().queryForNoNeedLogin("startup") != null);
        Advertisement ad = AdvertisementDao.getInstance().queryForNoNeedLogin("startup");
        // The stored path must be the file derived from the ad's id, and that file must hold the
        // stub's bytes.
        assertEquals(SongFileUtils.getAdvertisementFile(ad.getId()).getPath(), ad.getImgPath());
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/ads/startup.png").toPath()),
                Files.readAllBytes(new File(ad.getImgPath()).toPath()));
    }
}
