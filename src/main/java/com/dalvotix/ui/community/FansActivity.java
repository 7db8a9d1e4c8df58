/*
 * Lists followers page by page in a RecyclerView. With a "userId" extra it loads that user's
 * followers; without one it calls the endpoint that takes no id. loadFans is the single loader,
 * called at start, from the retry buttons, from the footer and whenever the list cannot scroll
 * further down. The loading and noMoreData flags stop those calls from overlapping or running past
 * the end. The first page uses full-screen status views, later pages a footer in the wrapper
 * adapter.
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

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class FansActivity extends BaseActivity implements View.OnClickListener{

    private CustomActionBar actionBar;
    private RecyclerView recyclerView;
    private HeaderFooterWrapperAdapter adapterWrapper;
    private FanAdapter adapter;

    private EasyStatusView statusView;

    private String userId;

    /**
     * Vertical pixels moved in one scroll event above which Glide requests are paused.
     */
    private int scrollThreshold = 30;

    /**
     * Counts the pages loaded so far, and requests ask for page + 1. The first request is page 1;
     * after it succeeds the next asks for page 2. A failed request leaves the count as it is, so
     * the same page is asked for again.
     */
    private int page = 0;
    /**
     * Set while a request is in flight and cleared in both the response and the error callback.
     */
    private boolean loading = false;
    /**
     * Once set, no further page is requested for the life of this activity.
     */
    private boolean noMoreData = false;
    private int pageSize = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        actionBar = (CustomActionBar) findViewById(R.id.id_actionBar);
        recyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        statusView = (EasyStatusView) findViewById(R.id.esvlayout);

        adapter = new FanAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The RecyclerView is bound to the wrapper, so row changes are notified on adapterWrapper.
        adapterWrapper = new HeaderFooterWrapperAdapter<>(adapter,this );
        recyclerView.setAdapter(adapterWrapper);
        statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
            @Override
            public void onRetry() {
                loadFans();
            }

            @Override
            public void onEmptyRetry() {
                loadFans();
            }
        });
        adapter.setOnFanClickListener(new FanAdapter.OnFanClickListener() {
            @Override
            public void onUserClick(FollowAbleUser follow) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", follow.getId());
                ActivityNavigator.openUserHome(FansActivity.this, bundle);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // pause image loading while scrolling fast
                if (Math.abs(dy) > scrollThreshold) {
                    Glide.with(FansActivity.this).pauseRequests();
                } else {
                    resumeImageLoading();
                }

                // At the bottom this fires on every small scroll; the flags in loadFans turn the
                // repeated calls into no-ops.
                if (!recyclerView.canScrollVertically(1)) {
                    loadFans();
                }
            }

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resumeImageLoading();
                }
            }
        });


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userId = bundle.getString("userId");
        }

        initActionBar();

        loadFans();


    }

    @Override
    public void onResume() {
        // Redraws every row each time the activity resumes.
        adapterWrapper.notifyDataSetChanged();
        super.onResume();

    }

    private void initActionBar() {
        actionBar.setActionbarClickedListener(new CustomActionBar.OnActionbarClickedListener() {
            @Override
            public void onActionbarClicked() {
                finish();
            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.community_fans;
    }

    @Override
    public void onClick(final View v) {
        // A tap on the footer view asks for the next page again.
        if (v.getId() == R.id.footer_view) {
            loadFans();
        }
    }

    /**
     * Resumes Glide only while the activity is active.
     */
    private void resumeImageLoading() {
        if (!ActivityStateUtils.isActive(this)) {
            return;
        }

        Glide.with(this).resumeRequests();
    }

    private void loadFans() {
        if (loading || noMoreData) {
            return;
        }

        loading = true;

        // Captured before the request, so the callbacks can tell a first load from a later page.
        final List existingUsers = adapter.getUsers();
        if (existingUsers.size() == 0) {
            statusView.showLoading();
        } else {
            adapterWrapper.setRefreshFooter(new com.lcodecore.tkrefreshlayout.footer.LoadingView(this));
        }

        (ValidationUtils.isNonEmptyString(userId)
                ? ServiceManager.INS.getMidenixServiceV4().getUserFollowers(userId, page + 1, pageSize)
                : ServiceManager.INS.getMidenixServiceV4().getFollowers(page + 1, pageSize))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<UserListResponse>() {
                    @Override
                    public void onResponse(final ServerResponse<UserListResponse> response)
                            throws Exception {
                        loading = false;
                        statusView.hideStatus();

                        if (response.getCode() == 0) {
                            List users = response.getData().getUsers();

                            // An empty page ends paging. Below existing rows it shows the no-more
                            // footer; on an empty list it shows the empty view.
                            if (users.size() == 0) {
                                noMoreData = true;

                                if (existingUsers.size() > 0) {
                                    adapterWrapper.setRefreshFooter(new NoMoreFooterView(FansActivity.this));
                                } else {
                                    statusView.showEmpty();
                                }
                            } else {
                                // A short page is also treated as the last one. For example, 13
                                // users when 20 were asked for still get added and advance page,
                                // but paging stops.
                                if (users.size() < pageSize) {
                                    noMoreData = true;
                                    adapterWrapper.setRefreshFooter(new NoMoreFooterView(FansActivity.this));
                                }

                                adapter.addUsers(users);
                                adapterWrapper.notifyDataSetChanged();
                                page++;
                            }
                        } else {
                            // A non-zero code is handled like a request error.
                            updateEmptyState(true);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(final Throwable throwable) throws Exception {
                        statusView.hideStatus();
                        loading = false;
                        updateEmptyState(true);
                    }
                });
    }

    /**
     * Chooses the feedback after a failed or refused load. With no rows: offline shows the
     * network-error view, or only a toast once noMoreData is set, and online with isError shows
     * the error view. With rows present, only a network toast can appear, and only when offline.
     */
    private void updateEmptyState(final boolean isError) {
        if (adapter.getItemCount() <= 0) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                if (noMoreData) {
                    NetworkDialogs.showNetworkToast(this);
                } else {
                    statusView.showNetworkError();
                }
            } else if (isError) {
                statusView.showError();
            }
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                NetworkDialogs.showNetworkToast(this);
            }
        }
    }
}
