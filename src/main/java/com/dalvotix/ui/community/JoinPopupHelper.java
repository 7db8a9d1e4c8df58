/*
 * Handles a tap on a work's song text. A work whose chorusType is 1 goes straight into the chorus
 * flow and logs two analytics events. Any other work gets a 200dp popup anchored to the tapped
 * view, offering solo, start and join choices. Each button launches its screen and then dismisses
 * the popup, and no state is kept between calls.
 */
package com.dalvotix.ui.community;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.Song;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.constants.LogEventConst;
import com.dalvotix.songengine.SingOperaAriasActivity;
import com.dalvotix.ui.song.SongDetailActivity;
import com.dalvotix.ui.song.SongNavigator;
import com.dalvotix.utils.DensityUtils;

public class JoinPopupHelper {

    public static void showJoinPopup(final Context context, TextView view,
                                     final String musicId, int chorusType, final String musicName,
                                     final String artists, String workId,
                                     final String targetUserId, final boolean noAccompaniment) {
        // Only chorusType 1 skips the popup. Every other value, including 0 and negatives, shows
        // the three choices.
        if (chorusType == 1) {
            //点击进入合唱
            SongNavigator.openChorus(context, musicId, musicName, artists, workId, targetUserId);
            //记录日志
            AnalyticsTracker.logStringEvent("join_touch", LogEventConst.JoinLocation.locatioin.name(), LogEventConst.JoinLocation.Tag.workList.tagName);
            //总点击数
            AnalyticsTracker.logEvent("sing_total_touch");
        } else {
            final com.zyyoona7.lib.EasyPopup popup = new com.zyyoona7.lib.EasyPopup(context)
                    .setContentView(R.layout.join_easy_popup)
                    .setWidth(DensityUtils.dp2px(context, 200f))
                    .setAnchorView(view)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.4f)
                    .createPopup();
            // The offsets are converted from dp, so the popup shifts by the same visual amount at
            // any screen density.
            popup.showAtAnchorView(view, 1, 4, -DensityUtils.dp2px(context, 4f), -DensityUtils.dp2px(context, 10f));

            // These ids must exist in join_easy_popup, since the buttons are used without a null
            // check.
            TextView soloButton = (TextView) popup.getView(R.id.id_solo);
            TextView startButton = (TextView) popup.getView(R.id.id_start);
            TextView joinButton = (TextView) popup.getView(R.id.id_join);
            soloButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("song_engin_id", musicId);
                    bundle.putString("song_engin_name", musicName);
                    bundle.putString("song_engin_singers", artists);
                    // A song without accompaniment starts singing with null arguments and restarts
                    // SingOperaAriasActivity, instead of opening the single-song flow.
                    if (noAccompaniment) {
                        SongNavigator.launchSinging(context, true, null, null);
                        ActivityNavigator.restartActivity(context, SingOperaAriasActivity.class);
                    } else {
                        SongNavigator.openSingle(context, musicId, musicName, artists, null, null);
                    }
                    popup.dismiss();
                }
            });
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts a new collab on the song with no work id or target user, unlike the
                    // chorus path above.
                    SongNavigator.openCollab(context, musicId, musicName, artists, null, null);
                    popup.dismiss();
                }
            });
            joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //打开歌曲详情
                    Song song = new Song();
                    // The Song carries only id, name and artists, and it is passed as a
                    // Serializable under the key "song".
                    song.setMusicId(musicId);
                    song.setName(musicName);
                    song.setArtists(artists);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("song", song);
                    ActivityNavigator.startActivity(context, SongDetailActivity.class, bundle);
                    popup.dismiss();
                }
            });
        }
    }
}
