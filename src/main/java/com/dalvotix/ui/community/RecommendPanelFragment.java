/*
 * Shows a horizontal row of recommended users driven by a WorkPresenter. The presenter is created
 * in onCreate with a listener that calls updateView whenever its data changes. onCreateView builds
 * the list, renders the presenter's current state once and asks it to reload, and the refresh text
 * and icon each trigger another reload. updateView maps the presenter's loading, error and
 * user-list state onto the status view. It reports an error with no items through the optional
 * EmptyListener.
 */
package com.dalvotix.ui.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.bean.RecommendUser;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.ui.community.adapter.RecommendUserAdapter;
import com.dalvotix.ui.presenter.WorkPresenter;
import com.dalvotix.view.EasyStatusView;

public class RecommendPanelFragment extends Fragment {

    private RecyclerView recyclerView;
    private TextView refreshText;
    private RecommendUserAdapter adapter;
    private WorkPresenter presenter;
    private EasyStatusView statusView;
    private ImageView refreshIcon;
    private EmptyListener emptyListener;
    private boolean hasLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created once per fragment instance in onCreate, so the presenter and its data outlive a
        // rebuilt view.
        presenter = new WorkPresenter();
        presenter.setListener(new WorkPresenter.DataListener() {
            @Override
            public void onDataChanged() {
                updateView();
            }
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(com.karaoke.boomsing.R.layout.recommend_users, container, false);
        refreshText = (TextView) root.findViewById(com.karaoke.boomsing.R.id.id_refresh_tv);
        recyclerView = (RecyclerView) root.findViewById(com.karaoke.boomsing.R.id.id_rec_rv);
        refreshIcon = (ImageView) root.findViewById(com.karaoke.boomsing.R.id.id_refresh_iv);
        statusView = (EasyStatusView) root.findViewById(com.karaoke.boomsing.R.id.esvlayout);
        adapter = new RecommendUserAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        bindRefreshClicks();
        // Renders the state the presenter already holds before reloading. Results of the reload
        // arrive through onDataChanged.
        updateView();
        presenter.reload();
        return root;
    }

    /**
     * The text and the icon trigger the same reload. Each click checks for a presenter first.
     */
    private void bindRefreshClicks() {
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.reload();
                }
            }
        });
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.reload();
                }
            }
        });
    }

    /**
     * Checks in order, so loading wins over everything. For example, not loading with hasError
     * true and no items gives the empty view and onEmpty. If hasError is true but items exist, the
     * content branch runs instead.
     */
    private void updateView() {
        if (presenter.isLoading()) {
            statusView.showLoading();
        } else if (presenter.hasError() && presenter.getItems().size() == 0) {
            statusView.showEmpty();
            if(emptyListener != null){
                emptyListener.onEmpty();
            }
        } else {
            statusView.showContent();
            // Inside the content branch an empty or null user list still ends on the empty view,
            // but without notifying emptyListener.
            if (presenter.getUsers() != null && presenter.getUsers().size() > 0) {
                if (!hasLoaded) {
                    if (presenter.getUsers() != null && presenter.getUsers().size() > 0) {
                        adapter.setUsers(presenter.getUsers());
                    }
                }
                // Rebinds rows on every content update that has users.
                adapter.notifyDataSetChanged();
            } else {
                statusView.showEmpty();
            }
            // Reinstalled on every update that is neither loading nor an error, so the click
            // handlers always use the current getContext().
            adapter.setListener(new RecommendUserAdapter.RecommendUserListener() {
                @Override
                public void onAvatarClick(RecommendUser userInfo) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", userInfo.getUserId());
                    ActivityNavigator.openUserHome(getContext(), bundle);
                }

                @Override
                public void onFollowed() {
                    AnalyticsTracker.logEvent("feed_follow_touch");
                }
            });
        }
    }

    /**
     * The listener may be null or replaced at any time, since updateView checks it on each call.
     */
    public void setEmptyListener(EmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    /**
     * Called from updateView when the presenter has an error and no items.
     */
    public interface EmptyListener {
        void onEmpty();
    }
}
