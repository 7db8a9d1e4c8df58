/*
 * Player screen for downloaded works, built on LocalRecordPlayActivity2. It puts a
 * PlayerInfoPresenter in place during isDataValid and fills lyrics, cover, title and buttons when
 * a track from the download list starts. The two buttons lead to the work's detail screen and to
 * singing the song.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.constants.LogEventConst;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.dalvotix.ui.song.SongNavigator;
import com.dalvotix.ui.user.presenter.PlayerInfoPresenter;
import com.dalvotix.view.player.IjkMediaService;
import com.midenix.songengine.utils.LogUtils;

public class WorkDownloadPlayActivity extends LocalRecordPlayActivity2 {
    @Override
    protected boolean isDataValid() {
        playerPresenter = new PlayerInfoPresenter(this, this);
        return true;
    }

    @Override
    public void onTrackStarted(IjkMediaService.PlayItem item, long duration) {
        LogUtils.debug("renderUI", "onMediaStart, duration: " + item.duration);
        // Tracks from other sources are ignored; for downloads the start is handled the same as
        // prepared.
        if (item.from == IjkMediaService.PlayFrom.workDownload) {
            onTrackPrepared(item, duration);
        }
    }

    @Override
    public void onTrackPrepared(IjkMediaService.PlayItem item, long duration) {
        // Lyrics load only when the item has a download; cover, title and buttons are set either
        // way.
        if (item.download != null) {
            lrcView.setSource(item.download.getLrcFilePath(), false);
            lrcView.loadLyric();
        }
        Glide.with(this).load(item.cover).into(cover);
        // Starts the cover rotation with the track's duration.
        startCoverRotation(duration);
        songName.setText(item.musicName);
        playButton.setSelected(true);
        grayButton.setText(R.string.sp_view_cover);
        lightButton.setText(R.string.sp_sing);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // super handles shared controls first; the gray button opens the work's details and the
        // light button logs the event and starts singing the song.
        if (view == grayButton) {
            Bundle extras = new Bundle();
            extras.putString("workId", ((PlayerInfoPresenter) playerPresenter).getWorkId());
            ActivityNavigator.startActivity(this, WorkDetailActivity.class, extras);
        } else if (view == lightButton) {
            AnalyticsTracker.logStringEvent(
                    "sing_touch",
                    LogEventConst.Location.location.name(),
                    LogEventConst.Location.Tag.downloadPlay.tagName
            );
            Bundle extras = new Bundle();
            extras.putString("song_engin_id", ((PlayerInfoPresenter) playerPresenter).getSongId());
            SongNavigator.startSong(this, extras);
        }
    }
}
