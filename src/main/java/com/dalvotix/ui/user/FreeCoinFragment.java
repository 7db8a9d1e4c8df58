/*
 * Shows two buttons that both open TaskActivity. The only difference between them is the tag
 * logged with the Mission_entrance_touch event, Mine_sign_in for check-in and Mine_task for
 * viewing tasks, so analytics can tell the entrances apart.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseFragment;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.constants.LogEventConst;

public class FreeCoinFragment extends BaseFragment implements View.OnClickListener {

    private View checkInButton;
    private View viewTasksButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_free_coin, container, false);
        checkInButton = rootView.findViewById(R.id.check_in);
        viewTasksButton = rootView.findViewById(R.id.view_tasks);
        checkInButton.setOnClickListener(this);
        viewTasksButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v == checkInButton) {
            AnalyticsTracker.logStringEvent("Mission_entrance_touch", LogEventConst.TaskEntry.entrance.tagName, LogEventConst.TaskEntry.Tag.Mine_sign_in.tagName);
            // No extras are passed, so TaskActivity gets the same start from either button; only
            // the logged tag differs.
            ActivityNavigator.startActivity(getContext(), TaskActivity.class);
        } else if (v == viewTasksButton) {
            AnalyticsTracker.logStringEvent("Mission_entrance_touch", LogEventConst.TaskEntry.entrance.tagName, LogEventConst.TaskEntry.Tag.Mine_task.tagName);
            ActivityNavigator.startActivity(getContext(), TaskActivity.class);
        }
    }
}
