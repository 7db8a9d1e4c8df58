package com.dalvotix.ui.user;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;

/**
 * Thin host screen. An onCreate without saved state passes a newly built UserHomeFragment, with
 * id_container, to the support fragment manager; a recreated screen keeps the restored fragment.
 */
public class UserHomeActivity extends BaseActivity {
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        container = (FrameLayout) findViewById(R.id.id_container);
        if (savedInstanceState == null) {
            UserHomeFragment fragment = new UserHomeFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_container, fragment)
                    .commit();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.user_home_activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
