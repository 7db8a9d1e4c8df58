/*
 * Supplies a title and content fragment to TopBarActivity2, giving a screen that lists locally
 * stored accompaniments through LocalAccompanimentFragment.
 */
package com.dalvotix.ui.user;

import com.karaoke.boomsing.R;
import com.dalvotix.ormlite.model.UserAccompaniment;
import com.dalvotix.ui.song.BaseSongListFragment;
import com.dalvotix.ui.song.LocalAccompanimentFragment;
import com.dalvotix.ui.song.adapter.UserAccompanimentAdapter;

public class AccompanimentActivity extends TopBarActivity2 {
    @Override
    protected String getTitleText() {
        return getString(R.string.sp_accompaniment);
    }

    @Override
    protected BaseSongListFragment<UserAccompaniment, UserAccompanimentAdapter.AccompanimentActionListener> createContentFragment() {
        return new LocalAccompanimentFragment();
    }
}
