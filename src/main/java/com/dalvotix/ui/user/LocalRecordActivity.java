/*
 * Screen that lists recordings kept on the device: TopBarActivity2 supplies the frame, and this
 * class only gives it the localized title and a LocalRecordFragment as its content list.
 */
package com.dalvotix.ui.user;

import com.karaoke.boomsing.R;
import com.dalvotix.ormlite.model.LocalRecord;
import com.dalvotix.ui.song.BaseSongListFragment;
import com.dalvotix.ui.song.LocalRecordFragment;
import com.dalvotix.ui.song.adapter.LocalRecordAdapter;

/**
 * 本地录音界面
 */
public class LocalRecordActivity extends TopBarActivity2 {

  @Override protected String getTitleText() {
    return getString(R.string.sp_local_record);
  }

  @Override
  protected BaseSongListFragment<LocalRecord, LocalRecordAdapter.LocalRecordListener> createContentFragment() {
    return new LocalRecordFragment();
  }
}
