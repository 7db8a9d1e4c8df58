/*
 * Static entry points that start the media service and route the user to singing screens.
 * startSong picks the song chooser or the opera arias screen, and launchSinging picks the opera,
 * solo or duet activity. The open* methods all feed launchReady, which finds or builds an
 * Accompaniment and starts SongReadyActivity. launchReady takes stored data from the database
 * first, then from a cached json file, and lets each non-empty argument override it. It also
 * starts a background refresh of the initiator's profile.
 */
package com.dalvotix.ui.song;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.bean.SongCheckBean;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.dao.AccompanimentDao;
import com.dalvotix.ormlite.dao.UserDao;
import com.dalvotix.ormlite.model.Accompaniment;
import com.dalvotix.songengine.SingOperaAriasActivity;
import com.dalvotix.songengine.SongChooseActivity;
import com.dalvotix.songengine.SongReadyActivity;
import com.dalvotix.songengine.SongSingDoubleActivity;
import com.dalvotix.songengine.SongSingSingleActivity;
import com.dalvotix.songengine.bean.SongMetaInfos;
import com.dalvotix.songengine.utils.SongFileUtils;
import com.dalvotix.utils.FileHelper;
import com.dalvotix.utils.JsonUtil;
import com.dalvotix.view.player.IjkMediaServiceHelper;
import com.midenix.songengine.utils.ValidationUtils;

import java.io.File;

public class SongNavigator {
    public static void startSong(Context context, Bundle bundle) {
        // Logged before any routing, so both the chooser path and the opera path are counted.
        AnalyticsTracker.logEvent("sing_total_touch");
        initMediaService(context);
        boolean operaArias = bundle.getBoolean("song_opera_arias", false);
        String songId = bundle.getString("song_engin_id");
        // Only a non-opera bundle with a non-empty song id reaches the chooser, and it gets the
        // caller's bundle; a bundle without "song_engin_id" goes to the opera screen even when the
        // opera flag is false.
        if (!operaArias && ValidationUtils.isNonEmptyString(songId)) {
            ActivityNavigator.startActivity(context, SongChooseActivity.class, bundle);
        }
        else {
            launchSinging(context, true, null, null);
        }
    }

    /**
     * When operaArias is false, recordType must be non-null because equals is called on it; the
     * bundle is passed only on the non-opera path.
     */
    public static void launchSinging(Context context, boolean operaArias, String recordType, Bundle bundle) {
        if (operaArias) {
            ActivityNavigator.restartActivity(context, SingOperaAriasActivity.class);
        }
        else {
            // record type "0" is a solo recording, anything else a duet
            if (recordType.equals("0")) {
                ActivityNavigator.restartActivity(context, SongSingSingleActivity.class, bundle);
            } else {
                ActivityNavigator.restartActivity(context, SongSingDoubleActivity.class,bundle);
            }
        }
    }

    private static void initMediaService(final Context context) {
        IjkMediaServiceHelper.INS.startService(context);
    }

    public static void openSingle(Context context, String songId, String songName, String artistName, String songCoverUrl, Long size) {
        // The song id serves as both the lookup id and the song id; record type "0" with
        // accompaniment type "0".
        launchReady(context, songId, songId, songName, artistName, "0", "0", null, null, songCoverUrl, size);
    }

    public static void openCollab(Context context, String songId, String songName, String artistName, String songCoverUrl, Long size) {
        // Same lookup as openSingle, but with record type "1".
        launchReady(context, songId, songId, songName, artistName, "1", "0", null, null, songCoverUrl, size);
    }

    public static void openChorus(Context context, String songId, String songName, String artistName, String workId, String initiatorId) {
        // All three ids must be non-empty, otherwise nothing starts and no error is reported; the
        // lookup uses workId, with record type "2" and accompaniment type "1".
        if (ValidationUtils.isNonEmptyString(songId) && ValidationUtils.isNonEmptyString(workId) && ValidationUtils.isNonEmptyString(initiatorId)) {
            launchReady(context, workId, songId, songName, artistName, "2", "1", workId, initiatorId, null, null);
        }
    }

    public static void openAccompaniment(Context context, String id) {
        // Only the id is given, so name, artists and initiator come from the stored row or the
        // cached json.
        launchReady(context, id, null, null, null, "2", "1", null, null, null, null);
    }

    private static void launchReady(Context context,
                                    String id,
                                    String songId,
                                    String songName,
                                    String artists,
                                    String recordType,
                                    String accompanimentType,
                                    String workId,
                                    String initiatorId,
                                    String songCoverUrl,
                                    Long size) {
        initMediaService(context);
        // A stored row is used as it is; the json file is read only when no row exists.
        Accompaniment accompaniment = AccompanimentDao.getInstance().queryForId(id);
        File dir = SongFileUtils.getAccompanimentDir(id);
        if (accompaniment == null) {
            accompaniment = new Accompaniment();
            accompaniment.setId(id);
            // Metadata is read from a file named "json" in the accompaniment directory; if it is
            // missing or not valid JSON, the new accompaniment carries only its id.
            String jsonFile = dir.getAbsolutePath() + "/json";
            if (SongFileUtils.fileExists(jsonFile)) {
                String jsonText = FileHelper.readFileToString(jsonFile);
                if (JsonUtil.isValidJson(jsonText)) {
                    Gson gson = new Gson();
                    SongMetaInfos metaInfos = gson.fromJson(jsonText, SongMetaInfos.class);
                    accompaniment.setSongName(metaInfos.getSongNames());
                    accompaniment.setArtists(metaInfos.getSongSingers());
                    accompaniment.setInitiatorId(metaInfos.getInitiatorId());
                }
            }
        }
        // Each non-empty argument overrides the stored or json value, while null or empty
        // arguments keep the existing one; for example, openAccompaniment changes nothing here.
        if (ValidationUtils.isNonEmptyString(songId)) {
            accompaniment.setSongId(songId);
        }
        if (ValidationUtils.isNonEmptyString(workId)) {
            accompaniment.setWorkId(workId);
        }
        if (ValidationUtils.isNonEmptyString(songName)) {
            accompaniment.setSongName(songName);
        }
        if (ValidationUtils.isNonEmptyString(artists)) {
            accompaniment.setArtists(artists);
        }
        if (ValidationUtils.isNonEmptyString(initiatorId)) {
            accompaniment.setInitiatorId(initiatorId);
        }
        // Uses the merged initiator id, so one that came from the database or json also triggers
        // the profile sync.
        syncInitiator(accompaniment.getInitiatorId());
        // Set unconditionally, unlike the fields above, so the caller's type always replaces the
        // stored one.
        accompaniment.setAccompanimentType(accompanimentType);

        Bundle bundle = new Bundle();
        SongCheckBean checkBean = new SongCheckBean();
        checkBean.setRecordType(recordType);
        // Size is null for the chorus and accompaniment paths.
        checkBean.setSize(size);

        bundle.putSerializable("songCheckBean", checkBean);
        bundle.putSerializable("accompaniment", accompaniment);
        ActivityNavigator.startActivity(context, SongReadyActivity.class, bundle);
    }

    /**
     * Fire-and-forget: the request runs on the io scheduler and its result arrives on the main
     * thread, and only a response with code 0 updates the stored avatar and nickname.
     */
    private static void syncInitiator(String initiatorId) {
        if (ValidationUtils.isNonEmptyString(initiatorId)) {
            ServiceManager.INS.getMideNixService()
                    .getUserInfoById(initiatorId)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<ServerResponse<FollowAbleUser>>() {
                        @Override
                        public void accept(ServerResponse<FollowAbleUser> response) throws Exception {
                            if (response.getCode() == 0) {
                                UserDao.getInstance().synchronizeAvatarAndNickName(response.getData());
                            }
                        }
                    }, new ErrorConsumer() {
                        public void handleError(Throwable throwable) throws Exception {
                            // failures are ignored
                        }
                    });
        }
    }
}
