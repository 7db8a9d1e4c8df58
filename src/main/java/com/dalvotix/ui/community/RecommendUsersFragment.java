/*
 * Shows a vertical, pull-to-refresh list of recommended users fetched with
 * getRecommendedUsersNoFollow. refresh asks with a null id and replaces the adapter's users.
 * loadMore passes the last loaded user's id, or an empty string when there is none, and appends.
 * The loading flag allows one request at a time, and noMore stops paging after an empty page. Both
 * flags are shared by refresh, loadMore, onHiddenChanged, reload and the status view's retry
 * actions. Glide requests are paused during fast scrolls and resumed when scrolling slows, goes
 * idle or the fragment is active again.
 */
package com.dalvotix.ui.community;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dalvotix.FlagCache;
import com.dalvotix.bean.RecommendUser;
import com.dalvotix.bean.RecommendUserData;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.common.LoginProcedure;
import com.dalvotix.ui.community.adapter.UnfollowedUserAdapter;
import com.dalvotix.ui.user.UserSocialActivity;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.photopicker.utils.ActivityStateUtils;
import com.dalvotix.view.twinklingRefreshLayoutSupply.NoMoreFooterView;
import com.dalvotix.view.twinklingRefreshLayoutSupply.RefreshHeaderView;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.Map;

public class RecommendUsersFragment extends Fragment {

    /**
     * Argument key read in onCreate. When it is absent, the find button stays visible.
     */
    public static String HIDDEN_FIND_BUTTON_KEY = "hiddenFindButton";
    public TwinklingRefreshLayout refreshLayout;
    public EasyStatusView statusView;
    public RecyclerView recyclerView;
    /**
     * Pixels per scroll event above which Glide is paused. With the default, a dy of 45 pauses
     * requests and a dy of 20 resumes them.
     */
    public int scrollThreshold = 30;
    /**
     * Notified only when refresh is skipped because a cached flag is set.
     */
    private FollowingFeedFragment.PageStateListener listener;
    private UnfollowedUserAdapter adapter;
    /**
     * True from the start of a request until its callback, or until the flag check in refresh
     * returns early. While it is true, refresh and loadMore return at once.
     */
    private boolean loading = false;
    /**
     * Set by any empty result, and cleared only by a non-empty refresh.
     */
    private boolean noMore = false;
    private boolean hideFindButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The adapter is built once per instance. Its listener's getContext returns the fragment's
        // current context on each call, so the adapter follows the fragment's attachment.
        adapter = new UnfollowedUserAdapter(getContext());
        adapter.setListener(new UnfollowedUserAdapter.UnfollowedUserListener() {
            @Override
            public Context getContext() {
                return RecommendUsersFragment.this.getContext();
            }

            @Override
            public void onUserClick(com.dalvotix.bean.RecommendUser userInfo) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", userInfo.getUserId());
                ActivityNavigator.openUserHome(getContext(), bundle);
            }

            @Override
            public void onFollowed() {
                AnalyticsTracker.logEvent("feed_no_follow_touch");
            }
        });
        // Without arguments, hideFindButton keeps its default of false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            hideFindButton = bundle.getBoolean(HIDDEN_FIND_BUTTON_KEY, false);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(com.karaoke.boomsing.R.layout.base_refresh, container, false);
        refreshLayout = (TwinklingRefreshLayout) root.findViewById(com.karaoke.boomsing.R.id.id_refreshLayout);
        statusView = (EasyStatusView) root.findViewById(com.karaoke.boomsing.R.id.esvlayout);
        recyclerView = (RecyclerView) root.findViewById(com.karaoke.boomsing.R.id.id_recyclerview);
        // Retry and the empty-view action both run a full refresh with a null id.
        statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
            @Override
            public void onRetry() {
                refresh();
            }

            @Override
            public void onEmptyAction() {
                refresh();
            }
        });
        // setupRefresh runs first, so the refresh layout has its footer and listener before
        // setupRecyclerView ends by calling loadMore, which loads the first page.
        setupRefresh();
        setupRecyclerView();
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When shown again and idle, clears the list and refetches from the start. While a request
        // is running, showing the fragment changes nothing.
        if (!hidden) {
            if (!loading) {
                adapter.clearUsers();
                refresh();
            }
        }
    }

    /**
     * Wires the find button only when the empty view has both id_content and id_button.
     * hideFindButton hides the button but still attaches the listener. A logged-in user goes
     * straight to UserSocialActivity. Otherwise the login flow runs first and opens it on success.
     */
    public void showEmptyView() {
        if (statusView.getEmptyView() != null && statusView.getEmptyView().findViewById(com.karaoke.boomsing.R.id.id_content) != null) {
            TextView btnFind = (TextView) statusView.getEmptyView().findViewById(com.karaoke.boomsing.R.id.id_button);
            if (btnFind != null) {
                if (hideFindButton) {
                    btnFind.setVisibility(View.GONE);
                }
                btnFind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UserSession.getInstance().isLoggedIn()) {
                            ActivityNavigator.startActivity(getContext(), UserSocialActivity.class);
                        } else {
                            LoginProcedure.INS.login(getContext(), new LoginProcedure.Callback() {
                                @Override
                                public void onLoginSuccess() {
                                    ActivityNavigator.startActivity(getContext(), UserSocialActivity.class);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    public void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Uses the absolute value, so fast scrolling up or down pauses images alike.
                if (Math.abs(dy) > scrollThreshold) {
                    Glide.with(getContext()).pauseRequests();
                } else {
                    resumeGlide();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // An idle list always resumes requests, even if the last scroll event paused them.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resumeGlide();
                }
                if (recyclerView.computeVerticalScrollExtent()
                        + recyclerView.computeVerticalScrollOffset() + 50 >= recyclerView
                        .computeVerticalScrollRange()) {
                    if (!loading) {
                    }
                }
            }
        });
        // Starts the first page as part of setup, with the empty-string id because no users are
        // loaded yet.
        loadMore();
    }

    public void setupRefresh() {
        refreshLayout.setHeaderView(new RefreshHeaderView(getContext()));
        refreshLayout.setBottomView(new com.lcodecore.tkrefreshlayout.footer.LoadingView(getContext()));
        refreshLayout.setEnableOverScroll(true);
        // Pull-down maps to refresh, which replaces the list, and pull-up maps to loadMore, which
        // appends.
        refreshLayout.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout view) {
                refresh();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout view) {
                loadMore();
            }
        });

    }

    public void refresh() {
        if (loading) {
            refreshLayout.finishRefreshing();
            return;
        }
        // Set before the flag loop, so the early return below has to clear it again.
        loading = true;
        Map<String, Boolean> flags = FlagCache.flags;
        // The first flag found true skips the network request entirely. For example, flags
        // {a=false, b=true} stop at b, end the refresh, clear loading and tell the listener the
        // page is loaded.
        for (String key : flags.keySet()) {
            Boolean flag = flags.get(key);
            if (flag) {
                refreshLayout.finishRefreshing();
                loading = false;
                if (listener != null) {
                    listener.onPageLoaded();
                }
                return;
            }
        }

        ServiceManager.INS.getMideNixService().getRecommendedUsersNoFollow(null)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<RecommendUserData>() {
                    @Override
                    public void onResponse(ServerResponse<RecommendUserData> response) throws Exception {
                        loading = false;
                        refreshLayout.finishRefreshing();
                        // Content is shown before branching to clear any loading or error view.
                        // The empty branch then switches to the empty view.
                        statusView.showContent();
                        if (response.getCode() == 0) {
                            // An empty first page sets noMore so loadMore stops. A non-empty one
                            // clears noMore and replaces all users.
                            if (response.getData().getRecommends().size() == 0) {
                                noMore = true;
                                statusView.showEmpty();
                                showEmptyView();
                            } else {
                                noMore = false;
                                adapter.setUsers(response.getData().getRecommends());
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            showError(true, response.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        statusView.showContent();
                        refreshLayout.finishRefreshing();
                        loading = false;
                        showError(true, CommonUtils.getErrorMessage(getContext(), throwable));
                    }
                });
    }

    public void loadMore() {
        if (loading || noMore) {
            refreshLayout.finishLoadmore();
            return;
        }
        loading = true;
        // The loading view appears only for the first page, so later pages keep the rows on
        // screen.
        if (adapter.getItemCount() == 0) {
            statusView.showLoading();
        }
        // For users [u1, u2] this is u2's id, and with no users it is an empty string rather than
        // the null that refresh sends.
        String lastId = adapter.getUsers().size() > 0 ? adapter.getUsers().get(
                adapter.getUsers().size() - 1).getId() : "";
        ServiceManager.INS.getMideNixService().getRecommendedUsersNoFollow(lastId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<RecommendUserData>() {
                    @Override
                    public void onResponse(ServerResponse<RecommendUserData> response) throws Exception {
                        loading = false;
                        refreshLayout.finishLoadmore();
                        statusView.showContent();
                        if (response.getCode() == 0) {
                            // An empty page ends paging. With no users it shows the empty view,
                            // and otherwise it swaps in the no-more footer.
                            if (response.getData().getRecommends().size() == 0) {
                                noMore = true;
                                if (adapter.getUsers().size() == 0) {
                                    statusView.showEmpty();
                                    showEmptyView();
                                } else {
                                    refreshLayout.setBottomView(new NoMoreFooterView(getContext()));
                                }
                            } else {
                                // Appends without an explicit notify here, unlike refresh, which
                                // calls notifyDataSetChanged after setUsers.
                                adapter.addUsers(response.getData().getRecommends());
                            }
                        } else {
                            showError(true, response.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        statusView.showContent();
                        refreshLayout.finishLoadmore();
                        loading = false;
                        showError(true, CommonUtils.getErrorMessage(getContext(), throwable));
                    }
                });
    }

    /**
     * Resumes only while ActivityStateUtils reports the fragment active, and otherwise returns
     * without touching Glide.
     */
    private void resumeGlide() {
        if (!ActivityStateUtils.isActive(this)) {
            return;
        }
        Glide.with(getContext()).resumeRequests();
    }

    /**
     * Returns early when getContext() is null. With no rows and no network, it shows a toast once noMore is
     * set and otherwise calls statusView.showNoNetwork(). With no rows and a network, it shows the error view,
     * with the server message when that message is non-empty. With rows, only a lost connection is
     * reported, and the server message is dropped.
     */
    public void showError(boolean handleError, String errorMessage) {
        if (getContext() == null) {
            return;
        }
        if (adapter.getItemCount() <= 0) {
            if (!NetworkUtils.isConnected(getContext())) {
                if (noMore) {
                    NetworkDialogs.showNetworkToast(getContext());
                } else {
                    statusView.showNoNetwork();
                }
            } else if (handleError) {
                statusView.showError();
                if (ValidationUtils.isNonEmptyString(errorMessage)) {
                    TextView errorContent = (TextView) statusView.getErrorView().findViewById(
                            com.karaoke.boomsing.R.id.id_content);
                    if (errorContent != null) {
                        errorContent.setText(errorMessage);
                    }
                }
            }
        } else {
            if (!NetworkUtils.isConnected(getContext())) {
                NetworkDialogs.showNetworkToast(getContext());
            }
        }
    }

    /**
     * The listener may be null, since refresh checks it before use.
     */
    public void setListener(FollowingFeedFragment.PageStateListener listener) {
        this.listener = listener;
    }

    /**
     * Delegates to loadMore, so it does nothing while a request runs or after noMore is set. With
     * an empty adapter it fetches the first page with the empty-string id.
     */
    public void reload() {
        loadMore();
    }
}
