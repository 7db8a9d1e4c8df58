/*
 * Plays back a local recording and fills the player screen from the LocalRecord carried by the
 * current play item. isDataValid installs a RecordPlaybackPresenter and accepts every launch.
 * Start events from the media service are forwarded to onTrackPrepared only when the item came
 * from the local-record source. Of the two action buttons, the gray one reopens the singing flow
 * that matches the recording. The light one opens the share page, and asks for login first when
 * there is no logged-in session.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.ormlite.model.Accompaniment;
import com.dalvotix.ormlite.model.LocalRecord;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.common.LoginProcedure;
import com.dalvotix.ui.song.SongNavigator;
import com.dalvotix.ui.user.presenter.RecordPlaybackPresenter;
import com.dalvotix.view.player.IjkMediaService;

public class LocalRecordPlayActivity extends LocalRecordPlayActivity2 {

  @Override
  protected boolean isDataValid() {
    // onClick and shareRecord cast playerPresenter to RecordPlaybackPresenter, which holds because
    // it is assigned here.
    playerPresenter = new RecordPlaybackPresenter(this, this);
    return true;
  }

  @Override
  public void onTrackStarted(IjkMediaService.PlayItem playItem, long total) {
    // Tracks from any other PlayFrom source are ignored, so their start does not overwrite this
    // screen's title, cover or lyrics.
    if (playItem.from == IjkMediaService.PlayFrom.localRecord) {
      onTrackPrepared(playItem, total);
    }
  }

  @Override public void onTrackPrepared(IjkMediaService.PlayItem playItem, long total) {
    LocalRecord record = playItem.localRecord;
    if (record == null) return;
    // Non-opera recordings take lyrics and cover from their accompaniment, but only when one is
    // attached. Opera-aria recordings get no lyric source and the placeholder cover.
    if (!record.getOperaArias()) {
      Accompaniment accompaniment = record.getAccompaniment();
      if (accompaniment != null) {
        lrcView.setSource(accompaniment.getLyricPath(), true);
        Glide.with(this).load(accompaniment.getCoverPath()).into(cover);
      }
    } else {
      lrcView.setSource(null, false);
      cover.setImageResource(R.drawable.cover_placeholder);
    }
    startCoverRotation(total);
    songName.setText(record.getRecordName());
    lrcView.loadLyric();

    playButton.setSelected(true);

    grayButton.setText(R.string.sp_sing);

    // A recording that is already uploaded labels the publish button as republish instead.
    if (record.getUploaded()) {
      lightButton.setText(R.string.sp_republish);
    } else {
      lightButton.setText(R.string.sp_publish);
    }
  }

  @Override public void onClick(View v) {
    super.onClick(v);
    if (v == grayButton) {
      LocalRecord record = ((RecordPlaybackPresenter) playerPresenter).getCurrentRecord();
      // Opera-aria recordings restart the song by engine id. Other recordings branch on the type
      // code: "0" opens the single flow, "1" the collab flow, and "2" the accompaniment by its id,
      // skipped when none is attached. Any other code does nothing.
      if (record.getOperaArias()) {
        Bundle bundle = new Bundle();
        bundle.putString("song_engin_id", record.getSongId());
        bundle.putBoolean("song_opera_arias", record.getOperaArias());
        SongNavigator.startSong(this, bundle);
      } else {
        if(record.getRecordType().equals("0")){
          SongNavigator.openSingle(this, record.getSongId(), null, null, null, null);
        }else if(record.getRecordType().equals("1")){
          SongNavigator.openCollab(this, record.getSongId(), null, null, null, null);
        }else if(record.getRecordType().equals("2")){
          if (record.getAccompaniment() != null) {
            SongNavigator.openAccompaniment(this, record.getAccompaniment().getId());
          }
        }
      }
    } else if (v == lightButton) {
      if (UserSession.getInstance().isLoggedIn()) {
        shareRecord();
      } else {
        // The callback reruns shareRecord once login succeeds, so the share page opens without a
        // second tap.
        LoginProcedure.INS.login(this, new LoginProcedure.Callback() {
          @Override public void onLoginSuccess() {
            shareRecord();
          }
        });
      }
    }
  }

  /**
   * Shares the presenter's current record, passing this activity's simple class name as the third
   * argument.
   */
  private void shareRecord() {
    ActivityNavigator.openSharePage(this,
        ((RecordPlaybackPresenter) playerPresenter).getCurrentRecord(),
        LocalRecordPlayActivity.class.getSimpleName());
  }
}
