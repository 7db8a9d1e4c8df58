/*
 * Shows the gift feed list through a GiftAdapter and fills it with three kinds of server request.
 * loadData asks for getGiftFeeds(null, true) and, on a non-empty reply, shows it and starts the
 * refresh layout; otherwise it calls refresh(), which asks for getGiftFeeds(null, false) and
 * replaces the list. loadMore sends the last feed's id and appends the reply. The isRefreshing
 * flag keeps refresh and loadMore from overlapping, and isEmptyAllowed records that the server had
 * no more items. Becoming visible loads data when the list is empty or when MessageCountManager
 * reports new gifts after an earlier successful load; hiding marks all items read.
 */
package com.dalvotix.ui.feed;

import android.os.Bundle;
import android.view.View;

import com.facebook.FacebookSdk;
import com.dalvotix.bean.Comment;
import com.dalvotix.bean.GiftFeed;
import com.dalvotix.bean.GiftFeedData;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.MessageCountManager;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.community.BaseListFragment;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.dalvotix.ui.message.gift.GiftAdapter;
import com.dalvotix.ui.presenter.CommentPresenter;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.twinklingRefreshLayoutSupply.NoMoreFooterView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class GiftFeedFragment extends BaseListFragment {

    /**
     * Created in onCreate and attached to the list in initSubviews.
     */
    private GiftAdapter adapter;

    /**
     * Set after the first refresh or loadMore reply with code 0; until then a new gift count does
     * not trigger a reload.
     */
    private boolean loaded = false;
    /**
     * Holds the latest refresh or loadMore request; a new one overwrites it without disposing the
     * previous one.
     */
    private Disposable subscription;
    private Disposable loadSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new GiftAdapter(getContext(), new ArrayList<GiftFeed>());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // Marks read only when the fragment is hidden while still shown on screen.
            if (isVisible()) {
                adapter.markAllRead();
            }
        } else {
            if (isResumed()) {
                // Loads an empty list only when resumed, not known to be empty and not already
                // loading.
                if (itemCount() == 0) {
                    if (!isEmptyAllowed && !isRefreshing) {
                        loadData();
                    }
                }
            }
            // This check and the one above can both call loadData in the same call when the list
            // is empty and gifts are pending.
            if (MessageCountManager.getInstance(FacebookSdk.getApplicationContext()).getGiftCount() > 0 && loaded) {
                loadData();
            }
            // Cleared on every show, so the same pending gifts don't trigger another reload.
            MessageCountManager.getInstance(FacebookSdk.getApplicationContext()).clearGiftCount();
        }
    }

    @Override
    public void initSubviews(View view) {
        recyclerView.setAdapter(adapter);
        adapter.setListener(new GiftAdapter.GiftActionListener() {
            @Override
            public void onItemClick(GiftFeed gift) {
                // Opens the work detail screen for the feed's work, passing its workId and
                // musicName.
                Bundle extras = new Bundle();
                extras.putString("workId", gift.getWorkId());
                extras.putString("musicName", gift.getMusicName());
                ActivityNavigator.startActivity(getContext(), WorkDetailActivity.class, extras);
            }

            @Override
            public void onAvatarClick(GiftFeed gift) {
                Bundle extras = new Bundle();
                extras.putString("userId", gift.getAuthorId());
                ActivityNavigator.openUserHome(getContext(), extras);
            }

            @Override
            public void onReplyClick(GiftFeed gift) {
                // The Comment carries only the nickname, which the dialog uses as the reply
                // target.
                Comment comment = new Comment();
                comment.setNickname(gift.getNickname());
                showReplyDialog(comment, gift.getWorkId(), gift.getAuthorId(), gift.getFeedId());
            }
        });
    }

    @Override
    public void loadData() {
        // The full loading state shows only when there is nothing on screen yet.
        if (adapter != null && adapter.getFeeds().size() == 0) {
            statusView.showLoading();
        }
        // Stored in loadSubscription, so onDestroy() disposes this request.
        loadSubscription = ServiceManager.INS.getMideNixService().getGiftFeeds(null, true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<GiftFeedData>() {
                    @Override
                    public void onResponse(ServerResponse<GiftFeedData> response) throws Exception {
                        // A non-empty reply is shown right away; an empty list or a nonzero code
                        // falls through to refresh().
                        if (response.getCode() == 0 && response.getData().getGifts().size() > 0) {
                            statusView.hide();
                            adapter.setFeeds(response.getData().getGifts());
                            adapter.notifyDataChanged();
                            refreshLayout.startRefresh();
                        } else {
                            refresh();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable t) throws Exception {
                        // Any error also falls back to refresh().
                        refresh();
                    }
                });
    }

    @Override
    public void refresh() {
        // The no-network view replaces the list only when it is empty; with items, the request is
        // still sent.
        if (!NetworkUtils.isNetworkAvailable(getContext()) && adapter.getItemCount() <= 0) {
            statusView.showNoNetwork();
            return;
        }
        // Skips when a refresh or loadMore is already waiting for its reply.
        if (isRefreshing) {
            return;
        }
        isRefreshing = true;
        subscription = ServiceManager.INS.getMideNixService().getGiftFeeds(null, false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<GiftFeedData>() {
                    @Override
                    public void onResponse(ServerResponse<GiftFeedData> response) throws Exception {
                        // The spinner is stopped and the flag cleared before the reply is checked,
                        // so every outcome frees the next request.
                        refreshLayout.finishRefreshing();
                        isRefreshing = false;
                        if (response.getCode() == 0) {
                            loaded = true;
                            // A new first page means there may again be more to load.
                            isEmptyAllowed = false;
                            if (response.getData().getGifts().size() == 0) {
                                // An empty first page shows the error view and leaves the
                                // adapter's items unchanged.
                                showError();
                            } else {
                                showContent();
                                adapter.setFeeds(response.getData().getGifts());
                                adapter.notifyDataChanged();
                            }
                            showEmptyState(false);
                        } else {
                            // A nonzero code keeps whatever items are shown and turns on the empty
                            // state.
                            showEmptyState(true);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable t) throws Exception {
                        refreshLayout.finishRefreshing();
                        isRefreshing = false;
                        showEmptyState(true);
                    }
                });
    }

    @Override
    public void loadMore() {
        if (isRefreshing) {
            return;
        }
        // The loading view shows only for an empty list not yet known to be empty.
        if (adapter.getFeeds().size() == 0 && !isEmptyAllowed) {
            showLoading();
        }
        isRefreshing = true;
        List<GiftFeed> feeds = adapter.getFeeds();
        // With no items the cursor stays null, so the request matches the one refresh() sends.
        String maxFeedId = null;
        if (feeds.size() > 0) {
            // The last shown feed's id is the cursor: with three feeds, the third one's id is
            // sent.
            GiftFeed lastFeed = feeds.get(feeds.size() - 1);
            maxFeedId = lastFeed.getFeedId();
        }

        subscription = ServiceManager.INS.getMideNixService().getGiftFeeds(maxFeedId, false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<GiftFeedData>() {
                    @Override
                    public void onResponse(ServerResponse<GiftFeedData> response) throws Exception {

                        refreshLayout.finishLoadmore();
                        isRefreshing = false;

                        if (response.getCode() == 0) {
                            loaded = true;
                            if (response.getData().getGifts().size() == 0) {
                                // Marks the end of the list, which stops later loading views here
                                // and in setUserVisibleHint until refresh() resets it.
                                isEmptyAllowed = true;
                                if (adapter.getFeeds().size() == 0) {
                                    showError();
                                } else {
                                    showContent();
                                    // Items exist but no more came, so the footer switches to the
                                    // no-more view.
                                    refreshLayout.setBottomView(new NoMoreFooterView(getContext()));
                                }
                            } else {
                                showContent();
                                // Checked before addFeeds, since after it the list is never empty.
                                boolean needReset = adapter.getFeeds().size() == 0;
                                adapter.addFeeds(response.getData().getGifts());
                                adapter.notifyDataChanged();
                                if (needReset) {
                                    // Scrolls to the top only when these are the first items
                                    // shown.
                                    refreshLayout.scrollTo(0, 0);
                                }
                            }
                            showEmptyState(false);
                        } else {
                            showEmptyState(true);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable t) throws Exception {
                        refreshLayout.finishLoadmore();
                        isRefreshing = false;
                        showEmptyState(true);
                    }
                });
    }

    @Override
    public int itemCount() {
        // Read by setUserVisibleHint to decide whether the list still needs loading.
        return adapter.getItemCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the last refresh or loadMore request and the last initial load request, so
        // their callbacks don't run afterwards.
        if (subscription != null) {
            subscription.dispose();
        }
        if (loadSubscription != null) {
            loadSubscription.dispose();
        }
    }

    /**
     * Opens the comment dialog for the feed's work with the author and feed ids and the
     * TYPE_REPORT type.
     */
    private void showReplyDialog(Comment comment, String workId, String authorId, String feedId) {
        CommentPresenter presenter = new CommentPresenter();
        // comment may be null, and then no parent comment id or nickname is passed.
        String parentCommentId = comment == null ? null : comment.getCommentId();
        String nickname = comment == null ? null : comment.getNickname();
        presenter.showCommentDialog(getContext(), getChildFragmentManager(), parentCommentId, nickname, workId,
                CommentPresenter.TYPE_REPORT, authorId, feedId, null);
    }

    @Override
    public boolean hasHeaderItems() {
        return true;
    }

}
