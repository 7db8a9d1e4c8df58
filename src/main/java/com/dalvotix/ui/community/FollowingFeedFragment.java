/*
 * Shows the feed of works from followed users as a paged list with pull-to-refresh. onCreateView
 * runs loadLatest, whose empty or failed result falls back to loadNextPage. A pull calls
 * onRefreshData, which fetches page 1 and replaces the list. Load-more calls loadNextPage, which
 * fetches page pageIndex + 1 and appends. Both fetch gift data for the new works before showing
 * them. The inherited loading flag keeps requests from overlapping, and reachedEnd stops paging
 * after an empty page. Outcomes go to a PageStateListener as loaded or empty, which the parent
 * feed container uses to switch between this list and recommendations.
 */
package com.dalvotix.ui.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.karaoke.boomsing.R;
import com.dalvotix.FlagCache;
import com.dalvotix.bean.Activity;
import com.dalvotix.bean.ActivityData;
import com.dalvotix.bean.CommentGift;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.InstationShareHelper;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.common.LoginProcedure;
import com.dalvotix.ui.presenter.WorkPresenter;
import com.dalvotix.ui.user.UserSocialActivity;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.twinklingRefreshLayoutSupply.NoMoreFooterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页-社区-Following 分支
 */
public class FollowingFeedFragment extends RefreshListFragment implements View.OnClickListener {
    private WorkPresenter presenter;
    private Button followButton;
    /**
     * Set once loadLatest gets any answer, success or error. refreshIfNeeded does nothing until
     * then.
     */
    private boolean hasLoaded = false;
    /**
     * Login state seen at the last check. A change to logged-in makes refreshIfNeeded report the
     * page as loaded.
     */
    private boolean lastLoggedIn = false;
    /**
     * Number of the last page appended. A refresh resets it to 1, and each non-empty load-more
     * adds one. loadNextPage requests pageIndex + 1.
     */
    private int pageIndex = 0;
    /**
     * Items per request, sent with every page fetch.
     */
    private int pageSize = 10;
    /**
     * Set when a load-more comes back empty, and cleared only by a successful refresh result.
     */
    private boolean reachedEnd = false;



    @Override
    public void onRetry() {
        loadLatest();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The parent builds the list layout, so the button and adapter are looked up after this
        // call.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        followButton = (Button)view.findViewById(R.id.id_button);
        followButton.setOnClickListener(this);
        presenter = new WorkPresenter();
        presenter.setMode(WorkPresenter.DEFAULT_MODE);
        // The presenter reports changes to its own state, and the whole list is redrawn in
        // response.
        presenter.setCallback(new WorkPresenter.Callback() {
            @Override
            public void onDataChanged() {
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setPresenter(presenter);
        // Login state is recorded before the first load so later checks can tell whether the user
        // logged in or out in between.
        lastLoggedIn = UserSession.getInstance().isLoggedIn();
        loadLatest();
        return view;
    }





    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Runs before the base onResume, and returns at once while a request is in flight.
        refreshIfNeeded();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing the page again, with no request running, starts the refresh animation and
        // refreshes the presenter.
        if (!hidden && !loading) {
            // update data
            if (refreshLayout != null) {
                refreshLayout.startRefresh();
            }
            presenter.refresh();
        }

    }


    public void refreshIfNeeded() {
        if (loading) {
            return;
        }

        // Example: created while logged out (lastLoggedIn false), then the user logs in, so the
        // page reports loaded and the parent switches to it. Logging out clears the list and
        // reports empty, which brings up recommendations.
        if (hasLoaded && adapter != null) {
            if (UserSession.getInstance().isLoggedIn()) {
                if (lastLoggedIn != UserSession.getInstance().isLoggedIn()) {
                    lastLoggedIn = UserSession.getInstance().isLoggedIn();
                    notifyPageLoaded();
                } else {
                    Boolean anythingToLoadAtRefresh = false;
                    // check flags first
                    Map<String, Boolean> flags = FlagCache.flags;
                    // Checks whether any cached flag is true. The loop does not stop early, so
                    // every key is visited.
                    for (String key : flags.keySet()) {
                        if (flags.get(key)) {
                            anythingToLoadAtRefresh = true;
                        }
                    }
                    // A pending flag with an empty list is reported as loaded so the parent shows
                    // this page and it can fill.
                    if (anythingToLoadAtRefresh && adapter.getItems().size() == 0) {
                        notifyPageLoaded();
                    }
                    // A pending "all" refresh mark starts a pull refresh, and onRefreshData clears
                    // that mark on success.
                    if (InstationShareHelper.INS.isRefreshNeeded("all")) {
                        refreshLayout.startRefresh();
                    }
                }
            } else {
                lastLoggedIn = false;
                adapter.clearItems();
                notifyPageEmpty();
            }
        }
    }


    /**
     * May stay null. Both notify helpers do nothing then.
     */
    private PageStateListener pageListener;

    private void notifyPageLoaded() {
        if (pageListener != null) {
            pageListener.onPageLoaded();
        }
    }

    private void notifyPageEmpty() {
        if (pageListener != null) {
            pageListener.onPageEmpty();
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_button) {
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
    }

    private void loadLatest() {
        // The full-screen loading state appears only when nothing is listed yet, so existing items
        // stay visible.
        if (adapter.getItemCount() <= 0) {
            statusView.loading();
        }
        ServiceManager.INS.getMidenixServiceV4()
                .getLatestActivities(1, 0,
                null, pageSize, true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<ActivityData>() {
                    @Override
                    public void onResponse(ServerResponse<ActivityData> response) throws Exception {
                        // Set on every outcome, including failures, so refreshIfNeeded becomes
                        // active after the first attempt.
                        hasLoaded = true;
                        if (response.getCode() == 0) {
                            if (response.getData().getLatests().size() > 0) {
                                statusView.content();
                                refreshLayout.scrollTo(0, 0);
                                // The received first page replaces the list, and a pull refresh is
                                // started straight afterwards.
                                replaceActivities(response.getData().getLatests());
                                refreshLayout.startRefresh();
                            } else {
                                // An empty first page or a non-zero code falls back to
                                // loadNextPage. That requests page pageIndex + 1, which is page 1
                                // while pageIndex is still 0, with the last argument false.
                                loadNextPage();
                            }

                        } else {
                            loadNextPage();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable e) throws Exception {
                        hasLoaded = true;
                        // A failed first-page request also falls back to paging from page
                        // pageIndex + 1.
                        loadNextPage();
                    }
                });
    }


    @Override
    public void onRefreshData() {
        // Raised here before any request. The code-10101 and empty branches clear it directly.
        if (loading) {
            return;
        }
        loading = true;
        presenter.refresh();
        // When offline the page is marked complete at once, but the request is still sent.
        if (!NetworkUtils.isConnected(getContext())) {
            onLoadComplete();
        }
        ServiceManager.INS.getMidenixServiceV4()
                .getLatestActivities(1, 0,
                null, pageSize, false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<ActivityData>() {
                    @Override
                    public void onResponse(final ServerResponse<ActivityData> response) throws Exception {
                        if (response.getCode() == 0) {
                            // Clears the pending "all" refresh mark that refreshIfNeeded looks
                            // for.
                            if (InstationShareHelper.INS.isRefreshNeeded("all")) {
                                InstationShareHelper.INS.setRefreshNeeded("all", false);
                            }
                            final List<Activity> newsList = response.getData().getLatests();

                            if (newsList.size() > 0) {
                                // The page is reported as loaded before gifts arrive, and the list
                                // is replaced only in onRefreshResult.
                                notifyPageLoaded();
                                loadGifts(getWorkIds(newsList), new GiftCallback() {
                                    @Override
                                    public void onSuccess(ArrayList<CommentGift.DataBean> gifts) {
                                        onRefreshResult(newsList, gifts);
                                    }

                                    @Override
                                    public void onError() {
                                        // A failed gift request still shows the works, just
                                        // without gift data.
                                        onRefreshResult(newsList, null);
                                    }
                                });
                            } else {
                                // An empty first page reports empty, clears the list and ends the
                                // pull here.
                                notifyPageEmpty();
                                adapter.clearItems();
                                adapter.notifyDataSetChanged();
                                refreshLayout.finishRefreshing();
                                loading = false;
                            }
                            // Runs in both code-0 branches, after the gift request has been issued
                            // or the list cleared.
                            onLoadComplete();

                        } else if (response.getCode() == 10101) {
                            // Code 10101 is handled like an empty feed, except that the current
                            // items are kept.
                            notifyPageEmpty();
                            refreshLayout.finishRefreshing();
                            loading = false;
                        } else {
                            finishRefreshing();
                            onLoadError(response.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    protected void handleError(Throwable e) throws Exception {
                        finishRefreshing();
                        onLoadError(CommonUtils.getErrorMessage(getContext(), e));
                    }
                });
    }

    @Override
    public void loadNextPage() {
        if (loading || reachedEnd) {
            return;
        }
        lastNewsId();
        loading = true;
        ServiceManager.INS.getMidenixServiceV4()
                .getLatestActivities(pageIndex + 1, 0,
                null, pageSize, false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<ActivityData>() {
                    @Override
                    public void onResponse(final ServerResponse<ActivityData> response) throws Exception {
                        if (response.getCode() == 0) {
                            final List<Activity> newsList = response.getData().getLatests();
                            // An empty page ends paging until the next refresh. With nothing
                            // listed, the page reports empty; otherwise the no-more footer
                            // replaces the loading footer.
                            if (newsList.size() == 0) {
                                finishLoadingMore();
                                reachedEnd = true;
                                if (adapter.getItems().size() == 0) {
                                    notifyPageEmpty();
                                } else {
                                    statusView.content();
                                    setNoMoreFooter(true);
                                    refreshLayout.setBottomView(new NoMoreFooterView(getContext()));
                                }
                            } else {
                                loadGifts(getWorkIds(newsList), new GiftCallback() {
                                    @Override
                                    public void onSuccess(ArrayList<CommentGift.DataBean> gifts) {
                                        onLoadMoreResult(newsList, gifts);
                                    }

                                    @Override
                                    public void onError() {
                                        onLoadMoreResult(newsList, null);
                                    }
                                });
                            }
                            onLoadComplete();
                        } else if (response.getCode() == 10101) {
                            // Code 10101 reports empty and stops paging for this call. Unlike an
                            // empty page, it leaves reachedEnd unchanged.
                            notifyPageEmpty();
                            finishLoadingMore();
                            loading = false;
                        } else {
                            finishLoadingMore();
                            onLoadError(response.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable e) throws Exception {
                        finishLoadingMore();
                        onLoadError(CommonUtils.getErrorMessage(getContext(), e));
                    }
                });
    }

    /**
     * Returns the news id of the last listed item, or null when the list is empty.
     */
    private String lastNewsId() {
        List<Activity> newsList = adapter.getItems();
        if (newsList.size() > 0) {
            return newsList.get(newsList.size() - 1).getNewsId();
        }
        return null;
    }

    private void onRefreshResult(List<Activity> newsList, ArrayList<CommentGift.DataBean> giftList) {
        finishRefreshing();
        // A refresh resets paging: the list now holds page 1, the end mark is cleared and the
        // no-more footer is hidden.
        pageIndex = 1;
        reachedEnd = false;
        setNoMoreFooter(false);
        // Gifts are merged only when both lists exist. A failed gift call passes null, and the
        // works are shown unmerged.
        if (giftList != null && newsList != null) {
            mergeGiftData(newsList, giftList);
        }
        replaceActivities(newsList);
    }

    private void onLoadMoreResult(List<Activity> newsList, ArrayList<CommentGift.DataBean> giftList) {
        finishLoadingMore();
        // Reached only for non-empty pages, because an empty page returns earlier with reachedEnd
        // set.
        pageIndex++;
        if (giftList != null && newsList != null) {
            mergeGiftData(newsList, giftList);
        }
        appendActivities(newsList);
    }

    public void setPageListener(PageStateListener listener) {
        pageListener = listener;
    }

    @Override
    public boolean shouldShowFollowButton() {
        return true;
    }

    @Override
    public String getPageName() {
        return "following";
    }

    /**
     * Also used by the recommended-users list, so both children talk to their parent through the
     * same two calls.
     */
    public interface PageStateListener {
        void onPageEmpty();

        void onPageLoaded();
    }


}
