/*
 * Shows the user's privacy switches in a RecyclerView through SwitchAdapter. loadSettings builds
 * one SwitchItem per setting, here a single one for privacyUnfollowedMsg. Its CheckState reads and
 * writes that flag directly on the session user's UserConf.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.karaoke.boomsing.R;
import com.dalvotix.ormlite.model.UserConf;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.user.adapter.SwitchAdapter;
import com.dalvotix.ui.user.adapter.SwitchAdapter.SwitchItem;

import java.util.ArrayList;
import java.util.List;

public class PrivacyActivity extends TopBarActivity {

    private RecyclerView recyclerView;
    private SwitchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        topBar.setTitleText(getString(R.string.sp_privacy));

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SwitchAdapter(this);
        recyclerView.setAdapter(adapter);

        loadSettings();
    }

    private void loadSettings() {
        // Fetched once and captured by the CheckState callbacks, so the switch keeps acting on
        // this object even if the session later holds a different one.
        final UserConf userConf = UserSession.getInstance().getUser().getPreferenceConf();
        List<SwitchItem> list = new ArrayList<>();
        // The first argument is the item's key string; the CheckState ties the switch's on/off
        // state to getPrivacyUnfollowedMsg and setPrivacyUnfollowedMsg.
        list.add(new SwitchItem(
                "privacyUnfollowedMsg",
                getString(R.string.sp_privacy_name0),
                getString(R.string.sp_privacy_desc0),
                new SwitchAdapter.CheckState() {
                    @Override
                    public boolean isChecked() {
                        return userConf.getPrivacyUnfollowedMsg();
                    }

                    @Override
                    public void setChecked(boolean checked) {
                        userConf.setPrivacyUnfollowedMsg(checked);
                    }
                }));

        adapter.setItems(list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }
}
