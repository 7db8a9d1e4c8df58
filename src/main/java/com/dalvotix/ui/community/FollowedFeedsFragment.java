/*
 * Shows feeds of type "user_followed" as a paged list with the same loadData, refresh and loadMore
 * flow as the other list fragments here. loadData fetches the first page and falls back to refresh
 * when the result is empty or fails. refresh replaces the list and loadMore appends pages using
 * the last feed id as a cursor, and those two share isRefreshing. Each time the tab becomes
 * visible it sends a read request for followed feeds, and it clears the follower count only when
 * the server answers with code 0. Tapping a feed opens the operator's home.
 */
package com.dalvotix.ui.community;

import android.os.Bundle;
import android.view.View;

import com.dalvotix.bean.FeedsData;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.MessageCountManager;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.community.adapter.CommunityFollowAdapter;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.twinklingRefreshLayoutSupply.NoMoreFooterView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * Follows list fragment
 */
public class FollowedFeedsFragment extends BaseListFragment
{
    /**
     * Latest refresh or loadMore subscription; each call overwrites it.
     */
    private Disposable disposable;
    /**
     * Every loadData subscription is added here and disposed together in onDestroy.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private CommunityFollowAdapter adapter;
    private boolean loaded = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new CommunityFollowAdapter(getContext(), new ArrayList<FeedsData.FeedsBean>());
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Losing visibility marks every shown feed read, but only when isVisible() holds.
        if(!isVisibleToUser) {
            // Marking rows read happens only if the fragment is actually visible at the moment the
            // hint turns false.
            if(isVisible())
                adapter.markAllRead();
        } else {
            // Auto-load when resumed, empty, not yet confirmed empty by a fetch, and with no
            // request running.
            if(isResumed() && itemCount() == 0 && !isEmptyAllowed && !isRefreshing)
                loadData();
            
            // A pending follower count reloads the list once a fetch has succeeded.
            if (MessageCountManager.getInstance(com.facebook.FacebookSdk.getApplicationContext()).getFollowerCount() > 0 && loaded)
                loadData();
            
            // The read request is sent on every transition to visible. Its subscription is not
            // stored in a field. A failure is ignored, which leaves the follower count for the
            // next visit.
            ServiceManager.INS.getMideNixService().readFollowedFeeds().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                new ServerResponseConsumer<Object>() {
                    @Override
                    protected void onResponse(ServerResponse<Object> response) throws Exception {
                        if(response.getCode()==0)
                            MessageCountManager.getInstance(com.facebook.FacebookSdk.getApplicationContext()).clearFollowerCount();
            		}
            		}, new ErrorConsumer() {
                @Override
                public void handleError(Throwable e) throws Exception {
                    }
            		});
        }
    }
    
    @Override
    public void initSubviews(View container) {
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    
        adapter.setListener(new CommunityFollowAdapter.FeedClickListener()
        {
            @Override
            public void onFeedClick(FeedsData.FeedsBean feed)
            {
                Bundle bundle = new Bundle();
                // A feed tap opens the operator's home. There is no work-detail path in this list.
                bundle.putString("userId",feed.getOperator().getUserId());
                ActivityNavigator.openUserHome(getContext(),bundle);
            }
        });
    }
    
    @Override
    public void loadData()
    {
        // statusView.showLoading() runs only over an empty list, so existing rows stay visible.
        if(adapter != null && adapter.getFeeds().size()==0)
            statusView.showLoading();
        
        // First-page request with a null cursor and the third argument true; the subscription
        // joins disposables.
        disposables.add(ServiceManager.INS.getMideNixService()
            .getFeedsByType(null,"user_followed",true).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new ServerResponseConsumer<FeedsData>() {
                @Override
                public void onResponse(ServerResponse<FeedsData > response) throws Exception {
                    // Rows are applied only when the code is 0 and the list is non-empty; anything
                    // else defers to refresh.
                    if (response.getCode() == 0 && response.getData().getFeeds().size() > 0) {
                        statusView.showContent();
                        adapter.setFeeds(response.getData().getFeeds());
				        adapter.notifyDataSetChanged();
                        refreshLayout.startRefresh();
                    } else {
                        refresh();
                    }
                }
            },new ErrorConsumer() {
                @Override
                public void handleError(Throwable e) throws Exception {
                    refresh();
                }
		}));
    }
    
    @Override
    public void refresh() {
        // Offline with no rows shows the no-network status and skips the request. With rows shown,
        // the request still goes out.
        if (!NetworkUtils.isNetworkAvailable(getContext()) && adapter.getItemCount() <= 0) {
            statusView.showNoNetwork();
            return;
        }
    
        if (isRefreshing)
            return;
    
        isRefreshing = true;
        disposable = ServiceManager.INS.getMideNixService()
            .getFeedsByType(null,"user_followed",false).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ServerResponseConsumer<FeedsData>() {
                @Override
                public void onResponse(ServerResponse<FeedsData> response) throws Exception {
                    refreshLayout.finishRefreshing();
                    isRefreshing = false;
                    if (response.getCode() == 0) {
                        loaded = true;
                        // isEmptyAllowed is reset on every successful refresh and set again below
                        // for an empty page. An empty page ends true and a non-empty page ends
                        // false.
                        isEmptyAllowed = false;
                        
                        if ((response.getData().getFeeds().size() == 0)) {
                            isEmptyAllowed = true;
                            showError();
                        } else {
                        	
                            showContent();
                            adapter.setFeeds(response.getData().getFeeds());
                            adapter.notifyDataSetChanged();
                        }
                        // A code-0 response passes false to showEmptyState; a non-zero code or a
                        // failed request passes true.
                        showEmptyState(false);
                    } else {
                        showEmptyState(true);
                    }
                }
            }, new ErrorConsumer() {
                @Override
                public void handleError(Throwable e) throws Exception {
                    refreshLayout.finishRefreshing();
                    isRefreshing = false;
                    showEmptyState(true);
                }
            });
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing all loadData subscriptions and the latest refresh/load-more subscription stops
        // their callbacks after destruction.
        disposables.dispose();
        if (disposable != null)
            disposable.dispose();
    }
    
    @Override
    public void loadMore() {
        // A load-more is ignored while a refresh or another load-more is in flight.
        if (isRefreshing)
            return;
        
        if ((adapter.getFeeds().size() == 0) && !isEmptyAllowed)
            showLoading();
        
        isRefreshing = true;
        // The cursor is the last row's feed id, or null when empty, which then requests the first
        // page.
        String feedId = adapter.getFeeds().size() > 0 ? adapter.getFeeds().get(adapter.getFeeds().size()-1).getFeedId():null;
    
        disposable = ServiceManager.INS.getMideNixService()
            .getFeedsByType(feedId,"user_followed",false)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new ServerResponseConsumer<FeedsData>()
            {
                @Override
                public void onResponse(ServerResponse<FeedsData> response) throws Exception {
                    refreshLayout.finishLoadmore();
                    isRefreshing = false;
                    if (response.getCode() == 0) {
                        loaded = true;
                        if (response.getData().getFeeds().size() == 0) {
                            // An empty page marks the end. isEmptyAllowed then suppresses the
                            // automatic first load and loadMore's loading status until a later
                            // refresh succeeds.
                            isEmptyAllowed = true;
                            
                            if (adapter.getFeeds().size() == 0) {
                                showError();
                            } else {
                                showContent();
                                refreshLayout.setBottomView(new NoMoreFooterView(getContext()));
                            }
                        } else {
                            showContent();
                            // Appends the page; existing rows keep their positions.
                            adapter.addFeeds(response.getData().getFeeds());
                            adapter.notifyDataSetChanged();
                            
                            if (adapter.getFeeds().size() == 0)
                                refreshLayout.scrollTo(0,0);
                        }
                        showEmptyState(false);
                    } else {
                        showEmptyState(true);
                    }
                }
            },new ErrorConsumer() {
                @Override
                public void handleError(Throwable e) throws Exception {
                    refreshLayout.finishLoadmore();
                    isRefreshing = false;
                    showEmptyState(true);
                }
            });
    }
    
    @Override
    public int itemCount() {
        // Counts feed rows for setUserVisibleHint's empty check.
        return adapter.getFeeds().size();
    }
    
    @Override
    public boolean hasHeaderItems() {
        // Reports no header items, unlike the comments and favourites lists, which return true.
        return false;
    }
}
