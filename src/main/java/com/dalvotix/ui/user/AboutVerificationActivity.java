/*
 * Displays a static screen built from the about_verification_activity layout; its only behavior is
 * closing itself when the custom action bar is tapped.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.view.CustomActionBar;

public class AboutVerificationActivity extends BaseActivity{
    private CustomActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookup runs after super.onCreate, so the view must be present in the layout by then;
        // a null here would fail on the next line.
        actionBar = (CustomActionBar) findViewById(R.id.id_actionBar);
        actionBar.setActionbarClickedListener(new CustomActionBar.OnActionbarClickedListener() {
            @Override
            public void onActionbarClicked() {
                AboutVerificationActivity.this.finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.about_verification_activity;
    }
}
