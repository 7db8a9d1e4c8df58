/*
 * Lists followed users page by page, either for the "userId" passed in the extras or, without one,
 * for the current user. onCreate wraps a FanAdapter in a header/footer adapter, opens a user's
 * home on row click, and calls loadUsers on start, on status-view retry and when the list reaches
 * its bottom. loadUsers asks for page pageIndex + 1 of pageSize rows, appends them and advances
 * pageIndex. The loadingUsers and noMoreUsers flags stop overlapping or extra requests, and
 * updateEmptyState then picks a status view or a network toast.
 */
package com.dalvotix.ui.community;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.bean.UserListResponse;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.community.adapter.FanAdapter;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.CustomActionBar;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.HeaderFooterWrapperAdapter;
import com.dalvotix.view.photopicker.utils.ActivityStateUtils;
import com.dalvotix.view.twinklingRefreshLayoutSupply.NoMoreFooterView;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class InterestsActivity extends BaseActivity implements View.OnClickListener {
    private CustomActionBar actionBar;
    private RecyclerView recyclerView;
    private EasyStatusView statusView;
    private HeaderFooterWrapperAdapter refreshHelper;
    private FanAdapter adapter;
    /**
     * Only the latest request is kept, and onDestroy disposes it.
     */
    private Disposable loadRequest;

    private int scrollThreshold = 30;
    /**
     * Number of pages loaded so far. Requests ask for pageIndex + 1, so the first request is for
     * page 1.
     */
    private int pageIndex = 0;
    private boolean loadingUsers = false;
    private boolean noMoreUsers = false;
    /**
     * Besides setting the request size, this marks the last page: a reply with fewer rows ends
     * paging.
     */
    private int pageSize = 20;
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = (CustomActionBar) findViewById(R.id.id_actionBar);
        recyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        statusView = (EasyStatusView) findViewById(R.id.esvlayout);

        adapter = new FanAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The wrapper owns the loading and no-more footers, so refreshes are notified on
        // refreshHelper.
        refreshHelper = new HeaderFooterWrapperAdapter(adapter, this);
        recyclerView.setAdapter(refreshHelper);
        adapter.setOnFanClickListener(new FanAdapter.OnFanClickListener() {
            @Override
            public void onUserClick(FollowAbleUser user) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", user.getId());
                ActivityNavigator.openUserHome(InterestsActivity.this, bundle);
            }
        });
        statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
            @Override
            public void onErrorClick() {
                loadUsers();
            }

            @Override
            public void onNoNetworkClick() {
                loadUsers();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (Math.abs(dy) > scrollThreshold) {
                    Glide.with(InterestsActivity.this).pauseRequests();
                } else {
                    resumeImageLoading();
                }

                // A false result for direction 1 means the bottom has been reached. The flags in
                // loadUsers absorb repeated calls.
                if (!recyclerView.canScrollVertically(1)) {
                    loadUsers();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resumeImageLoading();
                }
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A bundle without the key gives an empty id, which selects the current user's
            // followings.
            userId = bundle.getString("userId", "");
        }

        setupActionBar();
        loadUsers();
    }

    @Override
    public void onResume() {
        // All rows are redrawn each time the screen comes back to the foreground.
        refreshHelper.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadRequest != null) {
            loadRequest.dispose();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.community_interests;
    }

    private void setupActionBar() {
        actionBar.setActionbarClickedListener(new CustomActionBar.OnActionbarClickedListener() {
            @Override
            public void onActionbarClicked() {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only a click on the footer view triggers another page load.
        if (v.getId() == R.id.footer_view) {
            loadUsers();
        }
    }

    private void resumeImageLoading() {
        if (!ActivityStateUtils.isActivityValid(this)) {
            return;
        }
        Glide.with(this).resumeRequests();
    }

    private void loadUsers() {
        // Offline with rows already shown still sends the request. Its failure then shows a toast
        // through updateEmptyState.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (adapter.getItemCount() <= 0) {
                statusView.showNoNetwork();
                return;
            }
        }
        if (loadingUsers || noMoreUsers) {
            return;
        }
        loadingUsers = true;

        // An empty list shows the full-screen loading state. Otherwise a spinner footer is shown
        // under the rows.
        if (adapter.getUsers().size() == 0) {
            statusView.showLoading();
        } else {
            refreshHelper.setRefreshFooter(new com.lcodecore.tkrefreshlayout.footer.LoadingView(this));
        }

        // with a user id the followings of that user are listed, otherwise those of the current user
        loadRequest = (ValidationUtils.isNonEmptyString(userId)
                ? ServiceManager.INS.getMidenixServiceV4().getUserFollowings(userId, pageIndex + 1, pageSize)
                : ServiceManager.INS.getMidenixServiceV4().getFollowings(pageIndex + 1, pageSize))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<UserListResponse>() {
                    @Override
                    public void onResponse(ServerResponse<UserListResponse> response) throws Exception {
                        loadingUsers = false;
                        statusView.showContent();
                        if (response.getCode() == 0) {
                            List<FollowAbleUser> users = response.getData().getUsers();
                            // An empty page ends paging. With rows already shown it adds the
                            // no-more footer, and with none it shows the empty state.
                            if (users.size() == 0) {
                                noMoreUsers = true;
                                if (adapter.getUsers().size() > 0) {
                                    refreshHelper.setRefreshFooter(new NoMoreFooterView(InterestsActivity.this));
                                } else {
                                    statusView.showEmpty();
                                }
                            } else {
                                // With pageSize 20, a reply of 7 rows sets noMoreUsers and the
                                // no-more footer, then appends the 7 rows, and pageIndex goes from
                                // 1 to 2.
                                if (users.size() < pageSize) {
                                    noMoreUsers = true;
                                    refreshHelper.setRefreshFooter(new NoMoreFooterView(InterestsActivity.this));
                                }
                                adapter.addUsers(users);
                                refreshHelper.notifyDataSetChanged();
                                // pageIndex advances only for a non-empty page, so a failed or
                                // empty reply leaves the next page number as it was.
                                pageIndex++;
                            }
                            // On success, this can only show the network toast. The error state
                            // needs isError.
                            updateEmptyState(false);
                        } else {
                            // A non-zero code is handled like a failed request.
                            updateEmptyState(true);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        loadingUsers = false;
                        statusView.showContent();
                        updateEmptyState(true);
                    }
                });
    }

    /**
     * With an empty list and no network, this shows a toast once paging has ended and the
     * no-network state otherwise. With network, an empty list shows the error state only when
     * isError is set. A list that has rows only gets the toast when offline.
     */
    private void updateEmptyState(boolean isError) {
        if (adapter.getItemCount() <= 0) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                // An empty, offline list whose paging has ended only gets the toast. One still
                // expecting pages shows the retryable no-network state.
                if (noMoreUsers) {
                    NetworkDialogs.showNetworkToast(this);
                } else {
                    statusView.showNoNetwork();
                }
            } else {
                if (isError) {
                    statusView.showError();
                }
            }
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                NetworkDialogs.showNetworkToast(this);
            }
        }
    }
}
