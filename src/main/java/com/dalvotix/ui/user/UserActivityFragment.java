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

    private String userId;

    private int pageIndex = 0;

    private int pageSize = 10;

    private Observer updateObserver;

    private HeaderFooterWrapperAdapter adapter2;

    private Disposable loadSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle arg = this.getArguments();
        if (arg != null) {
            // With an arguments bundle, a missing key yields "" rather than null. So userId is
            // null, and the feed is the viewer's own, only when no arguments were given.
            this.userId = arg.getString("userId", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (userId == null) {
            adapter.setShowDelete(true);
        }
        adapter2 = new HeaderFooterWrapperAdapter<>(adapter, this.getContext());
        recyclerView.setAdapter(adapter2);
        resumeImageLoading();

        if (updateObserver != null) {
            RequestFinishNotifier.getInstance().deleteObserver(updateObserver);
        }
        updateObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // Only the own feed (userId null) reacts to refresh events. Another user's feed
                // ignores them.
                if (arg instanceof String && arg.equals(RequestFinishNotifier.EVENT_TYPE_REFRESH)) {
                    if (userId == null)
                        observeEvents();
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
        // lifts the end-of-list stop that showNoMore set, so resumeImageLoading can fetch again.
        if (!hasMore && userId == null) {
            // the own feed is reloaded once it has been marked as stale
            if( InstationShareHelper.INS.getBoolean("me"))
            {
                adapter.clearItems();
                pageIndex = 0;
                toastOnNetworkError = false;
                resumeImageLoading();
            }
        }
    }

    @Override
    public HeaderFooterWrapperAdapter getRefreshHandler() {
        return adapter2;
    }

    @Override
    public void onLoadMore() {
        resumeImageLoading();
    }

    @Override
    public void onRetry() {
        resumeImageLoading();
    }

    // reloads the first page after a refresh event
    private void observeEvents() {

        if (hasMore) {
            return;
        }

        hasMore = true;
        // hasMore is true while a request is in flight, so a refresh is skipped if a load is
        // already running. Page 1 is requested because a refresh replaces the list.
        io.reactivex.Observable<ServerResponse<ActivityData>> ob = ServiceManager.INS.getMidenixServiceV4().getLatestActivities(1, 1, userId, pageSize, false);
        loadSubscription = ob
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<ActivityData>() {
                    @Override
                    public void onResponse(ServerResponse<ActivityData> classActivityDataServerResponse) throws Exception {
                        // Every outcome posts the finish event, so observers waiting on the
                        // refresh are always released.
                        if (classActivityDataServerResponse.getCode() == 0) {
                            final List<Activity> activities = classActivityDataServerResponse.getData().getLatests();
                            if (activities.size() > 0) {
                                // A failed gift lookup still shows the activities, just without
                                // merged gifts.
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
                                hasMore = false;
                                RequestFinishNotifier.getInstance().post(RequestFinishNotifier.EVENT_TYPE_ACTIVITY_FINISH_REQUEST);
                                showNoMore();
                            }
                        } else {
                            hasMore = false;
                            RequestFinishNotifier.getInstance().post(RequestFinishNotifier.EVENT_TYPE_ACTIVITY_FINISH_REQUEST);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        hasMore = false;
                        RequestFinishNotifier.getInstance().post(RequestFinishNotifier.EVENT_TYPE_ACTIVITY_FINISH_REQUEST);
                    }
                });
    }

    /**
     * Loads the next page. It is a no-op while a request is in flight or after showNoMore marked
     * the end of the list.
     */
    private void resumeImageLoading() {

        // A network error screen replaces the request only when nothing is shown yet. With items
        // on screen, the request goes ahead and fails through the error consumer.
        if (!NetworkUtils.isNetworkAvailable(this.getContext()) && adapter.getItemCount() <= 0) {
            this.statusView.showNetworkError();
            return;
        }
        if (!hasMore && !toastOnNetworkError) {
            hasMore = true;
            // With items already listed, progress shows as a footer. On an empty list, the
            // full-screen loading view is used instead.
            if (adapter.getItems().size() > 0) adapter2.setRefreshFooter(new LoadingView(this.getContext()));
            else {
                this.statusView.showLoading();
            }

            // pageIndex counts pages already loaded, so the next page is pageIndex + 1. For
            // example, after two pages it requests page 3.
            io.reactivex.Observable<ServerResponse<ActivityData>> ob = ServiceManager.INS.getMidenixServiceV4().getLatestActivities(pageIndex + 1, 1, userId, pageSize, false);
            loadSubscription = ob
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ServerResponseConsumer<ActivityData>() {
                        @Override
                        public void onResponse(ServerResponse<ActivityData> response) throws Exception {

                            if (response.getCode() == 0) {

                                // A successful response clears the stale flag that onResume
                                // checks, so the own feed reloads once per marking.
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
                                    // The finish event is posted only when the list is still
                                    // empty, meaning the first load ended with nothing.
                                    if (adapter.getItems().size() == 0)
                                        RequestFinishNotifier.getInstance().post(RequestFinishNotifier.EVENT_TYPE_ACTIVITY_FINISH_REQUEST);
                                    showNoMore();
                                }
                                onLoadComplete();
                            } else {
                                adapter2.setRefreshFooter(null);
                                hasMore = false;
                                onLoadError(response.getMessage());
                                if (adapter.getItems().size() == 0)
                                    RequestFinishNotifier.getInstance().post(RequestFinishNotifier.EVENT_TYPE_ACTIVITY_FINISH_REQUEST);
                            }
                        }
                    }, new ErrorConsumer() {
                        @Override
                        public void handleError(Throwable throwable) throws Exception {

                            adapter2.setRefreshFooter(null);
                            // Drops the loading view so the existing list or empty state is
                            // visible alongside the error.
                            statusView.showContent();
                            hasMore = false;
                            onLoadError(CommonUtils.getErrorMessage(getContext(), throwable));
                            if (adapter.getItems().size() == 0)
                                RequestFinishNotifier.getInstance().post(RequestFinishNotifier.EVENT_TYPE_ACTIVITY_FINISH_REQUEST);
                        }
                    });
        }
    }


    private void onRefreshSuccess(List<Activity> data, ArrayList<CommentGift.DataBean> gifts) {
        hasMore = false;
        // The refresh loaded page 1, so the next load-more asks for page 2.
        pageIndex = 1;
        statusView.showContent();
        if (data != null && gifts != null) {
            mergeGiftData(data, gifts);
        }
        if (adapter != null) {
            toastOnNetworkError = false;
            adapter.setItems(data);
            // The RecyclerView is bound to the wrapper, so changes are announced through it.
            adapter2.notifyDataSetChanged();
            // A short page means the server has no more. For example, 7 items with pageSize 10
            // ends paging.
            if (data.size() < pageSize) showNoMore();
        }
        RequestFinishNotifier.getInstance().post(RequestFinishNotifier.EVENT_TYPE_ACTIVITY_FINISH_REQUEST);
    }

    private void onLoadMoreSuccess(List<Activity> data, ArrayList<CommentGift.DataBean> gifts) {
        pageIndex++;
        statusView.showContent();
        // An empty adapter here means this is the first page, so waiting observers are released
        // once.
        if (adapter.getItems().size() == 0) {
            RequestFinishNotifier.getInstance().post(RequestFinishNotifier.EVENT_TYPE_ACTIVITY_FINISH_REQUEST);
        }
        adapter2.setRefreshFooter(null);
        hasMore = false;
        if (gifts != null && data != null) mergeGiftData(data, gifts);
        adapter.addItems(data);
        adapter2.notifyDataSetChanged();
        if (data.size() < pageSize) showNoMore();
        if (adapter.getItems().size() == 0) statusView.showEmpty();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops a late response from touching views of a destroyed fragment. Removing
        // the observer keeps the notifier singleton from holding this fragment.
        if (loadSubscription != null) {
            loadSubscription.dispose();
        }
        if (updateObserver != null) {
            RequestFinishNotifier.getInstance().deleteObserver(updateObserver);
        }
    }

    private void showNoMore() {
        // Setting toastOnNetworkError blocks further loads in resumeImageLoading until a refresh
        // or onResume clears it.
        toastOnNetworkError = true;
        adapter2.setRefreshFooter(null);
        hasMore = false;
        if (adapter.getItems().size() == 0) statusView.showEmpty();
    }
}
