/*
 * Shows the user's push-notification switches in a RecyclerView through SwitchAdapter.
 * loadSettings builds five SwitchItems, each with a key string, a title resource, a description
 * and a CheckState. Each CheckState reads and writes one notify flag directly on the session
 * user's UserConf. The finished list is then handed to the adapter.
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

public class PushNotificationsActivity extends TopBarActivity {

    private RecyclerView recyclerView;
    private SwitchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // topBar comes from TopBarActivity; only its title text is set here.
        topBar.setTitleText(getString(R.string.sp_push_notifications));

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // A LinearLayoutManager built from just a context lays the switch rows out vertically, one
        // per line.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new SwitchAdapter(this);
        recyclerView.setAdapter(adapter);

        loadSettings();
    }

    private void loadSettings() {
        // Fetched once and captured by every CheckState below, so all five switches act on this
        // same UserConf object.
        final UserConf userConf = UserSession.getInstance().getUser().getPreferenceConf();
        List<SwitchItem> list = new ArrayList<>();
        // Bound to getNotifyFollowed and setNotifyFollowed, and the only item besides the last
        // with its own description resource.
        list.add(new SwitchItem(
                "notifyFollowed",
                getString(R.string.sp_push_name0),
                getString(R.string.sp_push_desc0),
                new SwitchAdapter.CheckState() {
                    @Override
                    public boolean isChecked() {
                        return userConf.getNotifyFollowed();
                    }

                    @Override
                    public void setChecked(boolean checked) {
                        userConf.setNotifyFollowed(checked);
                    }
                }));
        // This item and the next two pass an empty literal instead of a description resource,
        // unlike the first and last items, which use sp_push_desc strings.
        list.add(new SwitchItem(
                "notifyFavourite",
                getString(R.string.sp_push_name2),
                "",
                new SwitchAdapter.CheckState() {
                    @Override
                    public boolean isChecked() {
                        return userConf.getNotifyFavourite();
                    }

                    @Override
                    public void setChecked(boolean checked) {
                        userConf.setNotifyFavourite(checked);
                    }
                }));
        // Each CheckState touches only its own flag, so toggling one switch leaves the other four
        // unchanged.
        list.add(new SwitchItem(
                "notifyComment",
                getString(R.string.sp_push_name3),
                "",
                new SwitchAdapter.CheckState() {
                    @Override
                    public boolean isChecked() {
                        return userConf.getNotifyComment();
                    }

                    @Override
                    public void setChecked(boolean checked) {
                        userConf.setNotifyComment(checked);
                    }
                }));
        list.add(new SwitchItem(
                "notifyGift",
                getString(R.string.sp_push_name4),
                "",
                new SwitchAdapter.CheckState() {
                    @Override
                    public boolean isChecked() {
                        return userConf.getNotifyGift();
                    }

                    @Override
                    public void setChecked(boolean checked) {
                        userConf.setNotifyGift(checked);
                    }
                }));
        // Last item, bound to the notifyImMsg flag, with its own description resource.
        list.add(new SwitchItem(
                "notifyImMsg",
                getString(R.string.sp_push_name5),
                getString(R.string.sp_push_desc5),
                new SwitchAdapter.CheckState() {
                    @Override
                    public boolean isChecked() {
                        return userConf.getNotifyImMsg();
                    }

                    @Override
                    public void setChecked(boolean checked) {
                        userConf.setNotifyImMsg(checked);
                    }
                }));

        // The adapter receives the five items in the order they were added.
        adapter.setItems(list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_notifications;
    }
}
