/*
 * Shows a paged feed of activities for one user, or for the current user when no user id argument
 * is given, and keeps it in sync with refresh events. loadNextPage appends pages in order, and
 * reloadFirstPage replaces the list with page one. Each page's activities get gift data through
 * loadGifts before reaching the adapter, and a failed gift fetch still shows the activities. The
 * loading flag, toastOnNetworkError and pageIndex are shared by both paths and by onResume, and
 * they decide whether another request may start and which page it asks for.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.karaoke.boomsing.R;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.dalvotix.bean.Activity;
import com.dalvotix.bean.ActivityData;
import com.dalvotix.bean.CommentGift;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.InstationShareHelper;
import com.dalvotix.common.event.RequestFinishNotifier;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.HeaderFooterWrapperAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class UserActivityFragment extends BaseActivityFeedFragment {

    /**
     * Stays null when the fragment has no arguments, which marks the current user's own feed:
     * delete buttons, refresh events and the onResume reload apply only then; an argument bundle
     * without the key gives an empty string instead.
     */
    private String userId;

    /**
     * Count of pages already shown, so the next request asks for pageIndex + 1; after two pages it
     * is 2 and page 3 is fetched.
     */
    private int pageIndex = 0;

    /**
     * A page shorter than this is taken as the last one, so 7 items against 10 triggers
     * showNoMore.
     */
    private int pageSize = 10;

    /**
     * Kept so the same instance can be removed from the shared notifier when the view is rebuilt
     * and on destroy.
     */
    private Observer updateObserver;

    private HeaderFooterWrapperAdapter wrapperAdapter;

    /**
     * Holds only the most recent request, which onDestroy disposes so a late response does not
     * touch a destroyed fragment.
     */
    private Disposable loadSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Read here rather than in onCreateView, so userId is set before the first load starts.
        Bundle arg = this.getArguments();
        if (arg != null) {
            this.userId = arg.getString("userId", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (userId == null) {
            adapter.setShowDelete(true);
        }
        // The wrapper adds the loading footer around the base adapter and is also what
        // getRefreshHandler returns.
        wrapperAdapter = new HeaderFooterWrapperAdapter<>(adapter, this.getContext());
        recyclerView.setAdapter(wrapperAdapter);
        loadNextPage();

        // onCreateView can run again for the same fragment, and removing the old observer first
        // keeps refresh events from being handled twice.
        if (updateObserver != null) {
            RequestFinishNotifier.getInstance().deleteObserver(updateObserver);
        }
        updateObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // Other event strings on the shared notifier, such as the finish event this
                // fragment posts itself, are ignored.
                if (arg instanceof String && arg.equals(RequestFinishNotifier.EVENT_TYPE_REFRESH)) {
                    if (userId == null)
                        reloadFirstPage();
                }
            }
        };
        RequestFinishNotifier.getInstance().addObserver(updateObserver);
        return rootView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_dynamics_fragment;
    }

    @Override
    public String getPageName() {
        return "activity";
    }

    @Override
    public boolean shouldShowFollowButton() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the own feed, and only when no load is in flight. Clearing toastOnNetworkError
        // lifts the end-of-list stop that showNoMore set, so loadNextPage can fetch again.
        if (!loading && userId == null) {
            // the own feed is reloaded once it has been marked as stale
            if( InstationShareHelper.INS.getBoolean("me"))
            {
                adapter.clearItems();
                pageIndex = 0;
                toastOnNetworkError = false;
                loadNextPage();
            }
        }
    }

    @Override
    public HeaderFooterWrapperAdapter getRefreshHandler() {
        return wrapperAdapter;
    }

    @Override
    public void onLoadMore() {
        loadNextPage();
    }

    @Override
    public void onRetry() {
        loadNextPage();
    }

    // reloads the first page after a refresh event
    private void reloadFirstPage() {

        if (loading) {
            return;
        }

        loading = true;
        // loading is true while a request is in flight, so a refresh is skipped if a load is
        // already running. Page 1 is requested because a refresh replaces the list.
        loadSubscription = ServiceManager.INS.getMidenixServiceV4().getLatestActivities(1, 1, userId, pageSize, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<ActivityData>() {
                    @Override
                    public void onResponse(ServerResponse<ActivityData> classActivityDataServerResponse) throws Exception {
                        if (classActivityDataServerResponse.getCode() == 0) {
                            final List<Activity> activities = classActivityDataServerResponse.getData().getLatests();
                            if (activities.size() > 0) {
                                loadGifts(getWorkIds(activities), new GiftCallback() {
                                    @Override
                                    public void onSuccess(ArrayList<CommentGift.DataBean> gifts) {
                                        onRefreshSuccess(activities, gifts);
                                    }

                                    @Override
                                    public void onError() {
                                        onRefreshSuccess(activities, null);
                                    }
                                });
                            } else {
                                // An empty first page still ends the refresh and stops paging, but
                                // the items already in the adapter are left in place.
                                loading = false;
                                RequestFinishNotifier.getInstance().post(RequestFinishNotifier.EVENT_TYPE_ACTIVITY_FINISH_REQUEST);
                                showNoMore();
                            }
                        } else {
                            loading = false;
                            RequestFinishNotifier.getInstance().post(RequestFinishNotifier.EVENT_TYPE_ACTIVITY_FINISH_REQUEST);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        loading = false;
                        RequestFinishNotifier.getInstance().post(RequestFinishNotifier.EVENT_TYPE_ACTIVITY_FINISH_REQUEST);
                    }
                });
    }

    private void loadNextPage() {

        // The offline screen is shown only when nothing is listed yet; with items on screen the
        // request is still made and a failure goes through the error consumer.
        if (!NetworkUtils.isNetworkAvailable(this.getContext()) && adapter.getItemCount() <= 0) {
            this.statusView.showNetworkError();
            return;
        }
        // toastOnNetworkError works here as the end-of-list stop, so once showNoMore has run,
        // scrolling and retry do nothing until it is cleared.
        if (!loading && !toastOnNetworkError) {
            loading = true;
            // With items already listed the progress is a footer row; an empty list uses the
            // full-screen loading state instead.
            if (adapter.getItems().size() > 0) wrapperAdapter.setRefreshFooter(new LoadingView(this.getContext()));
            else {
                this.statusView.showLoading();
            }

            loadSubscription = ServiceManager.INS.getMidenixServiceV4().getLatestActivities(pageIndex + 1, 1, userId, pageSize, false)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ServerResponseConsumer<ActivityData>() {
                        @Override
                        public void onResponse(ServerResponse<ActivityData> response) throws Exception {

                            if (response.getCode() == 0) {

                                // A successful response marks the own feed as fresh again, so
                                // onResume will not reload it until the flag is set elsewhere.
                                if( InstationShareHelper.INS.getBoolean("me"))
                                    InstationShareHelper.INS.putBoolean("me", false);

                                final List<Activity> activities = response.getData().getLatests();
                                if (activities.size() > 0) {
                                    loadGifts(getWorkIds(activities), new GiftCallback() {
                                        @Override
                                        public void onSuccess(ArrayList<CommentGift.DataBean> gifts) {
                                            onLoadMoreSuccess(activities, gifts);
                                        }

                                        @Override
                                        public void onError() {
                                            onLoadMoreSuccess(activities, null);
                                        }
                                    });
                                } else {
                                    // The finish event is posted here only for a first page, when
                                    // nothing had been listed before this response.
                                    if (adapter.getItems().size() == 0)
                                        RequestFinishNotifier.getInstance().post(RequestFinishNotifier.EVENT_TYPE_ACTIVITY_FINISH_REQUEST);
                                    showNoMore();
                                }
                                // Called for each code-zero response, whether or not any
                                // activities came back.
                                onLoadComplete();
                            } else {
                                // A non-zero code clears the footer and the loading flag so the
                                // user can retry, and pageIndex is left unchanged so the same page
                                // is requested again.
                                wrapperAdapter.setRefreshFooter(null);
                                loading = false;
                                onLoadError(response.getMessage());
                                if (adapter.getItems().size() == 0)
                                    RequestFinishNotifier.getInstance().post(RequestFinishNotifier.EVENT_TYPE_ACTIVITY_FINISH_REQUEST);
                            }
                        }
                    }, new ErrorConsumer() {
                        @Override
                        public void handleError(Throwable throwable) throws Exception {

                            wrapperAdapter.setRefreshFooter(null);
                            // Unlike the non-zero code path, a thrown error also swaps the loading
                            // screen back to content so the error can be shown over the list.
                            statusView.showContent();
                            loading = false;
                            onLoadError(CommonUtils.getErrorMessage(getContext(), throwable));
                            if (adapter.getItems().size() == 0)
                                RequestFinishNotifier.getInstance().post(RequestFinishNotifier.EVENT_TYPE_ACTIVITY_FINISH_REQUEST);
                        }
                    });
        }
    }


    /**
     * pageIndex becomes 1 because the response was page one, so the next loadNextPage fetches page
     * 2 no matter how many pages were shown before.
     */
    private void onRefreshSuccess(List<Activity> data, ArrayList<CommentGift.DataBean> gifts) {
        loading = false;
        pageIndex = 1;
        statusView.showContent();
        // When the gift request failed, gifts is null and the activities are shown without merged
        // gift data.
        if (data != null && gifts != null) {
            mergeGiftData(data, gifts);
        }
        if (adapter != null) {
            // Clearing the stop flag lets paging resume after a refresh, unless the short-page
            // check below sets it again.
            toastOnNetworkError = false;
            adapter.setItems(data);
            wrapperAdapter.notifyDataSetChanged();
            if (data.size() < pageSize) showNoMore();
        }
        RequestFinishNotifier.getInstance().post(RequestFinishNotifier.EVENT_TYPE_ACTIVITY_FINISH_REQUEST);
    }

    /**
     * Increments before the items are added, so a later failure on the next page retries pageIndex
     * + 1 rather than this page.
     */
    private void onLoadMoreSuccess(List<Activity> data, ArrayList<CommentGift.DataBean> gifts) {
        pageIndex++;
        statusView.showContent();
        // Checked before addItems, so the finish event goes out only when this was the first page
        // to fill the list.
        if (adapter.getItems().size() == 0) {
            RequestFinishNotifier.getInstance().post(RequestFinishNotifier.EVENT_TYPE_ACTIVITY_FINISH_REQUEST);
        }
        wrapperAdapter.setRefreshFooter(null);
        loading = false;
        if (gifts != null && data != null) mergeGiftData(data, gifts);
        adapter.addItems(data);
        wrapperAdapter.notifyDataSetChanged();
        if (data.size() < pageSize) showNoMore();
        // An empty first page leaves the list empty and shows the empty state, after showNoMore
        // may already have done the same.
        if (adapter.getItems().size() == 0) statusView.showEmpty();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadSubscription != null) {
            loadSubscription.dispose();
        }
        if (updateObserver != null) {
            RequestFinishNotifier.getInstance().deleteObserver(updateObserver);
        }
    }

    /**
     * Also clears the loading flag and the footer, so it can end a load on its own when a page
     * comes back empty.
     */
    private void showNoMore() {
        // Setting toastOnNetworkError blocks further loads in loadNextPage until a refresh
        // or onResume clears it.
        toastOnNetworkError = true;
        wrapperAdapter.setRefreshFooter(null);
        loading = false;
        if (adapter.getItems().size() == 0) statusView.showEmpty();
    }
}
