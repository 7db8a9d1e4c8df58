/*
 * Base screen with a top bar and a back button, hosting one song-list fragment supplied by the
 * subclass. When the screen closes, the host returns how many items the fragment deleted, so the
 * caller can update its own list.
 */
package com.dalvotix.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.ui.song.BaseSongListFragment;
import com.dalvotix.view.TopBar;

public abstract class TopBarActivity2 extends BaseActivity implements View.OnClickListener {
    protected BaseSongListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setLeftBtnImageRes(R.drawable.back);
        topBar.setLeftBtnClickListener(this);
        topBar.setTitleText(getTitleText());

        // The fragment is added on every onCreate, and finish reads from it, so
        // createContentFragment must not return null.
        fragment = createContentFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment)
                .commit();
    }

    protected abstract String getTitleText();

    protected abstract BaseSongListFragment createContentFragment();

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_btn) {
            finish();
        }
    }

    /**
     * Every close path, including the top-bar back button and any direct finish call, passes
     * through here. Each one returns RESULT_OK with the fragment's deleted count under
     * "delete_size".
     */
    @Override
    public void finish() {
        Intent extras = new Intent();
        extras.putExtra("delete_size",fragment.getDeletedSize());
        setResult(RESULT_OK, extras);
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_record;
    }
}
