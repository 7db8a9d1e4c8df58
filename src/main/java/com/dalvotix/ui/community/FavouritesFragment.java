/*
 * Shows feed items of type "work_favourite" as a paged list, following the loadData, refresh and
 * loadMore pattern used by the other list fragments in this package. loadData keeps only one
 * subscription and disposes the previous one before starting a new first-page request. It shows
 * rows if any come back and otherwise defers to refresh, which replaces the list. loadMore pages
 * with the last feed id as a cursor and appends. Becoming visible can reload when the notice count
 * is pending, and then clears that count. Taps open the work detail or the operator's home.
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
import com.dalvotix.ui.community.adapter.CommunityLikesAdapter;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.twinklingRefreshLayoutSupply.NoMoreFooterView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class FavouritesFragment extends BaseListFragment
{
    private Disposable disposable;
    /**
     * Holds only the latest loadData subscription. Because loadData disposes the previous one
     * first, only the newest first-page response is applied.
     */
    private Disposable loadDisposable;
    private CommunityLikesAdapter adapter;
    private boolean loaded = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created with an empty list before initSubviews attaches it. itemCount and the callbacks
        // read it without a null check.
        adapter = new CommunityLikesAdapter(getContext(),new ArrayList<FeedsData.FeedsBean>());
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The base call comes last, so isVisible() and isResumed() are evaluated before the base class handles the
        // new hint.
        if(!isVisibleToUser)
        {
            if(isVisible())
                adapter.markAllRead();
        }
        else
        {
            if(isResumed() && itemCount() == 0 && !isEmptyAllowed && !isRefreshing)
                loadData();
            
            // A pending notice count triggers a reload only after a successful fetch has set
            // loaded.
            if (MessageCountManager.getInstance(com.facebook.FacebookSdk.getApplicationContext()).getNoticeCount() > 0 && loaded)
                loadData();
            
            // The notice count is cleared on every transition to visible, whether or not a reload
            // started.
            MessageCountManager.getInstance(com.facebook.FacebookSdk.getApplicationContext()).clearNoticeCount();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
    
    @Override
    public void initSubviews(View container)
    {
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    
        adapter.setListener(new CommunityLikesAdapter.LikeActionListener()
        {
            @Override
            public void onItemClick(View itemView,int position)
            {
                // position indexes adapter.getFeeds() directly.
                FeedsData.FeedsBean feedsBean = adapter.getFeeds().get(position);
                openWorkDetail(feedsBean);
            }
    
            @Override
            public void onAvatarClick(View avatar,int position)
            {
                Bundle bundle = new Bundle();
                // The avatar opens the home of the feed's operator, not of the work's owner.
                bundle.putString("userId",adapter.getFeeds().get(position).getOperator().getUserId());
                ActivityNavigator.openUserHome(getContext(),bundle);
            }
        });
    }
    
    @Override
    public void loadData()
    {
        // statusView.showLoading() runs only while nothing is shown.
        if(adapter != null && adapter.getFeeds().size()==0)
            statusView.showLoading();
        
        if (loadDisposable != null)
            loadDisposable.dispose();
        // First-page request with a null cursor and the third argument true; refresh and loadMore
        // pass false.
        loadDisposable = ServiceManager.INS.getMideNixService()
            .getFeedsByType(null,"work_favourite",true)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new ServerResponseConsumer<FeedsData>()
            {
                @Override
                public void onResponse(ServerResponse<FeedsData > response) throws Exception
                {
                    // The code must be 0 and at least one feed must come back; any other response
                    // falls through to refresh.
                    if (response.getCode() == 0 && response.getData().getFeeds().size() > 0)
                    {
                        statusView.showContent();
                        adapter.setFeeds(response.getData().getFeeds());
                        adapter.notifyDataSetChanged();
                        refreshLayout.startRefresh();
                    }
                    else
                        refresh();
                }
            },new ErrorConsumer()
            {
                @Override
                public void handleError(Throwable e) throws Exception
                {
                    // A failed request also falls back to refresh.
                    refresh();
                }
            });
    }
    
    @Override
    public void refresh()
    {
        // When offline with an empty list, statusView.showNoNetwork() runs and the request is skipped.
        if (!NetworkUtils.isNetworkAvailable(getContext()) && adapter.getItemCount() <= 0)
        {
            statusView.showNoNetwork();
            return;
        }
        
        // Requests made while a refresh or load-more is running are dropped.
        if (isRefreshing)
            return;
        
        isRefreshing = true;
        // Null cursor for the first page. On success the feeds replace the adapter's list.
        disposable = ServiceManager.INS.getMideNixService()
            .getFeedsByType(null,"work_favourite",false).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ServerResponseConsumer<FeedsData>()
            {
                @Override
                public void onResponse(ServerResponse<FeedsData> response) throws Exception
                {
                    refreshLayout.finishRefreshing();
                    isRefreshing = false;
                    if (response.getCode() == 0)
                    {
                        loaded = true;
                        if ((response.getData().getFeeds().size() == 0))
                        {
                            // An empty first page sets isEmptyAllowed true, and nothing in this
                            // class sets it back to false. After this, setUserVisibleHint no
                            // longer auto-loads an empty list, and loadMore skips its loading
                            // status.
                            isEmptyAllowed = true;
                            showError();
                        }
                        else
                        {
                            showContent();
                            adapter.setFeeds(response.getData().getFeeds());
                            adapter.notifyDataSetChanged();
                        }
                        // A code-0 response passes false to showEmptyState; a non-zero code or a
                        // failed request passes true.
                        showEmptyState(false);
    
                    }
                    else
                        showEmptyState(true);
                }
            }, new ErrorConsumer()
            {
                @Override
                public void handleError(Throwable e) throws Exception
                {
                    refreshLayout.finishRefreshing();
                    isRefreshing = false;
                    showEmptyState(true);
                }
            });
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both subscriptions are disposed so that no callback touches views after the fragment is
        // destroyed.
        if (disposable != null)
            disposable.dispose();
        if (loadDisposable != null)
            loadDisposable.dispose();
    }
    
    @Override
    public void loadMore()
    {
        // Uses the same offline guard as refresh. With no rows and no network, load-more shows the
        // no-network status instead of sending a request.
        if (!NetworkUtils.isNetworkAvailable(getContext()) && adapter.getItemCount() <= 0)
        {
            statusView.showNoNetwork();
            return;
        }
        
        if (isRefreshing)
            return;
        
        if ((adapter.getFeeds().size() == 0) && !isEmptyAllowed)
            showLoading();
        
        isRefreshing = true;
        ArrayList<FeedsData.FeedsBean> models = adapter.getFeeds();
        // The cursor is the last row's feed id, or null when the list is empty. For feeds x, y and
        // z it is z.
        String lastFeedId = models.size() > 0 ? models.get(models.size() - 1).getFeedId() : null;
    
        disposable = ServiceManager.INS.getMideNixService()
            .getFeedsByType(lastFeedId,"work_favourite",false)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new ServerResponseConsumer<FeedsData>()
            {
                @Override
                public void onResponse(ServerResponse<FeedsData> response) throws Exception
                {
                    refreshLayout.finishLoadmore();
                    isRefreshing = false;
                    if (response.getCode() == 0)
                    {
                        loaded = true;
                        if (response.getData().getFeeds().size() == 0)
                        {
                            // An empty page marks the end: the error view is shown if nothing is
                            // loaded, otherwise the no-more footer.
                            isEmptyAllowed = true;
                            
                            if (adapter.getFeeds().size() == 0)
                                showError();
                            else
                            {
                                showContent();
                                refreshLayout.setBottomView(new NoMoreFooterView(getContext()));
                            }
                        }
                        else
                        {
                            showContent();
                            // addFeeds appends the page to the existing rows rather than replacing
                            // them.
                            adapter.addFeeds(response.getData().getFeeds());
                            adapter.notifyDataSetChanged();
                            
                            if (adapter.getFeeds().size() == 0)
                                refreshLayout.scrollTo(0,0);
                        }
                        showEmptyState(false);
                    }
                    else
                        showEmptyState(true);
                }
            },new ErrorConsumer()
            {
                @Override
                public void handleError(Throwable e) throws Exception
                {
                    refreshLayout.finishLoadmore();
                    isRefreshing = false;
                    showEmptyState(true);
                }
            });
    }
    
    @Override
    public int itemCount()
    {
        // Counts feed rows; setUserVisibleHint uses this to detect an empty list.
        return adapter.getFeeds().size();
    }
    
    @Override
    public boolean hasHeaderItems() {
        return true;
    }
    
    private void openWorkDetail(FeedsData.FeedsBean item)
    {
        Bundle bundle = new Bundle();
        
        try{
            // The fixed "id" extra is put first, so it is present even if a later lookup throws.
            bundle.putString("id", "work_base_item");
            // A null detail, music or operator throws inside this try. The exception is swallowed,
            // keeping whatever extras were already set, and the activity still starts. For
            // example, with a null detail the bundle holds only "id".
            if(item.getDetail().getWorkId() != null)
                bundle.putString("workId", item.getDetail().getWorkId());
            if(item.getDetail().getMusic() != null)
                bundle.putString("musicName",item.getDetail().getMusic().getMusicName());
            if(item.getOperator().getUserId() != null)
                bundle.putString("userId",item.getOperator().getUserId());
        }
        catch (Exception e){}
        
        ActivityNavigator.startActivity(getContext(),WorkDetailActivity.class,bundle);
    }
}
