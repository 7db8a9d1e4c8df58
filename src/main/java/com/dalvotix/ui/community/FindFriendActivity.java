/*
 * Shows the find-friends layout and wires the action bar so that tapping it finishes the activity.
 * No other logic runs in this class.
 */
package com.dalvotix.ui.community;

import android.os.Bundle;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.view.CustomActionBar;

public class FindFriendActivity extends BaseActivity {

    private CustomActionBar actionBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        actionBar = (CustomActionBar) findViewById(R.id.id_actionBar);
        actionBar.setActionbarClickedListener(new CustomActionBar.OnActionbarClickedListener() {
            @Override
            public void onActionbarClicked() {
                FindFriendActivity.this.finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_find_friends;
    }
}
