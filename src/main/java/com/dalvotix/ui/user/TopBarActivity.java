/*
 * Base for screens with a top bar whose left button, given the back image, closes the activity.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.view.View;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.view.TopBar;

public abstract class TopBarActivity extends BaseActivity implements View.OnClickListener {
    protected TopBar topBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setLeftBtnImageRes(R.drawable.back);
        topBar.setLeftBtnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Subclasses that override onClick call super first so the back button keeps working.
        if (view.getId() == R.id.left_btn) {
            finish();
        }
    }
}
