/*
 * Shows the current user's comment messages as a paged list with pull-to-refresh and load-more,
 * using the recyclerView, refreshLayout and statusView that BaseListFragment provides. loadData
 * requests the first page with the second argument true. If rows come back it shows them and
 * starts the refresh layout; on an empty, failed or non-zero response it falls back to refresh.
 * refresh requests with false and replaces the list, and loadMore sends the last row's feed id as
 * a cursor and appends the page. refresh and loadMore share isRefreshing, so only one of them has
 * a request in flight at a time. The loaded and isEmptyAllowed flags they set are read by
 * setUserVisibleHint to decide whether to reload when the tab becomes visible.
 */
package com.dalvotix.ui.community;

import android.os.Bundle;
import android.view.View;

import com.dalvotix.bean.Comment;
import com.dalvotix.bean.MessagesCommentsResponse;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.MessageCountManager;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.community.adapter.CommunityCommentAdapter;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.dalvotix.ui.feed.NotificationFragment;
import com.dalvotix.ui.presenter.CommentPresenter;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.twinklingRefreshLayoutSupply.NoMoreFooterView;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.ValidationUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class CommentsFragment extends BaseListFragment
{
    /**
     * Holds the latest refresh or loadMore subscription. Each call overwrites it, so onDestroy
     * disposes only the most recent one.
     */
    private Disposable disposable;
    /**
     * Collects every loadData subscription, so all of them are disposed together in onDestroy.
     */
    private final CompositeDisposable loadDisposables = new CompositeDisposable();
    private CommunityCommentAdapter adapter;
    /**
     * Becomes true after any refresh or loadMore response with code 0. It gates the unread-count
     * reload in setUserVisibleHint until one fetch has succeeded.
     */
    private boolean loaded = false;
    private NotificationFragment.NotificationListener notificationListener;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate with an empty list, before initSubviews attaches it. itemCount, the
        // visibility check and every request callback dereference it, so it must exist before any
        // of them runs.
        adapter = new CommunityCommentAdapter(getContext(), new ArrayList<MessagesCommentsResponse.DataBean.CommentsBean>());
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.debug("visiableToUser-newscomment",":"+isVisibleToUser);
        // Losing visibility marks every shown comment read, but only when isVisible() holds.
        if(!isVisibleToUser)
        {
            if(isVisible())
                adapter.markAllRead();
        }
        else
        {
            // First-visit load: the fragment is resumed, no rows are shown, no fetch has marked
            // the list as legitimately empty, and no refresh or load-more is running.
            if(isResumed() && itemCount() == 0 && !isEmptyAllowed && !isRefreshing)
                loadData();
            
            // A pending unread-comment count reloads even when rows are shown, but only after a
            // successful fetch. For example, a count of 3 with loaded true calls loadData, while a
            // count of 3 before the first fetch is skipped here.
            if (MessageCountManager.getInstance(com.facebook.FacebookSdk.getApplicationContext()).getCommentCount() > 0 && loaded)
                loadData();
            
            // The count is cleared on every transition to visible, whether or not a reload was
            // started above.
            MessageCountManager.getInstance(com.facebook.FacebookSdk.getApplicationContext()).clearCommentCount();
        }
    }
    
    @Override
    public void initSubviews(View container)
    {
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    
        adapter.setListener(new CommunityCommentAdapter.CommentActionListener()
        {
            @Override
            public void onItemClick(View itemView,int position)
            {
                // position is used directly as an index into adapter.getComments().
                MessagesCommentsResponse.DataBean.CommentsBean commentsBean =
                    adapter.getComments().get(position);
                openWorkDetail(commentsBean);
            }
    
            @Override
            public void onAvatarClick(View avatar,int position)
            {
                Bundle bundle = new Bundle();
                bundle.putString("userId",adapter.getComments().get(position).getAuthorId());
                ActivityNavigator.openUserHome(getContext(),bundle);
            }
    
            @Override
            public void onReplyClick(MessagesCommentsResponse.DataBean.CommentsBean commentsBean)
            {
                // A reply dialog opens only for a row with a non-empty comment id; otherwise the
                // tap does nothing.
                if (ValidationUtils.isNonEmptyString(commentsBean.getCommentId()))
                {
                    Comment comment = new Comment();
                    comment.setCommentId(commentsBean.getCommentId());
                    comment.setNickname(commentsBean.getNickname());
                    replyToComment(comment,commentsBean.getWorkId());
                }
            }
        });
    }
    
    @Override
    public void loadData()
    {
        // statusView.showLoading() runs only while the list is empty, so rows already shown stay in place
        // during the load.
        if(adapter != null && adapter.getComments().size()==0)
            statusView.showLoading();
        
        // First-page request with a null cursor. Unlike refresh and loadMore, it does not check or
        // set isRefreshing, and each call adds its own subscription to loadDisposables.
        loadDisposables.add(ServiceManager.INS.getMideNixService()
            .getMessageComments(null,true)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new ServerResponseConsumer<MessagesCommentsResponse.DataBean>()
            {
                @Override
                public void onResponse(ServerResponse<MessagesCommentsResponse.DataBean > response) throws Exception
                {
                    // Rows are applied here only when the code is 0 and at least one comment came
                    // back. An error code or an empty list goes to refresh, which chooses between
                    // the error, no-network and empty-state views.
                    if (response.getCode() == 0 && response.getData().getComments().size() > 0)
                    {
                        statusView.showContent();
                        adapter.setComments(response.getData().getComments());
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
                    // A failed request also goes to refresh. When the device is offline and the
                    // list is empty, refresh shows the no-network status.
                    refresh();
                }
            }));
    }
    
    @Override
    public void refresh()
    {
        // When offline with nothing to show, statusView.showNoNetwork() runs and no request is sent. If rows
        // exist the request still goes out, and they stay visible if it fails.
        if (!NetworkUtils.isNetworkAvailable(getContext()) && adapter.getItemCount() <= 0)
        {
            statusView.showNoNetwork();
            return;
        }
    
        // A refresh requested while a refresh or load-more is in flight is dropped, not queued.
        if (isRefreshing)
            return;
    
        isRefreshing = true;
        // The null cursor asks for the first page. On success the result replaces the adapter's
        // list through setComments rather than being appended.
        disposable = ServiceManager.INS.getMideNixService()
            .getMessageComments(null,false).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ServerResponseConsumer<MessagesCommentsResponse.DataBean>()
            {
                @Override
                public void onResponse(ServerResponse<MessagesCommentsResponse.DataBean> response) throws Exception
                {
                    // The indicator is finished and isRefreshing cleared before any branch runs,
                    // so the flag is reset even if later UI code in this callback throws.
                    refreshLayout.finishRefreshing();
                    isRefreshing = false;
                    if (response.getCode() == 0)
                    {
                        loaded = true;
                        // An empty first page leaves isEmptyAllowed false here. setUserVisibleHint
                        // may therefore call loadData again on the next visit while the list is
                        // still empty.
                        isEmptyAllowed = false;
                        
                        if ((response.getData().getComments().size() == 0))
                        {
                            // An empty page shows the error view without calling setComments, so
                            // rows from an earlier fetch stay in the adapter.
                            showError();
                        }
                        else
                        {
                        	
                            showContent();
                            adapter.setComments(response.getData().getComments());
                            adapter.notifyDataSetChanged();
                        }
                        // showEmptyState receives false after any code-0 response, and true for a
                        // non-zero code or a failed request.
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
    
    private void replyToComment(Comment comment,String workId)
    {
        // A new CommentPresenter is created for each reply. The dialog is hosted in this
        // fragment's child fragment manager and carries the replied comment's id, nickname and
        // work id.
        CommentPresenter commentPresenter = new CommentPresenter();
        String replyCommentId = comment != null ? comment.getCommentId() : null;
        String replyAuthorName = comment != null ? comment.getNickname() : null;
        commentPresenter.showCommentDialog(getContext(),getChildFragmentManager(),replyCommentId,replyAuthorName,workId,CommentPresenter.TYPE_NONE,null,null,null);
    }
    
    @Override
    public void onDestroy() {
        // Disposing both the refresh/load-more subscription and all loadData subscriptions stops
        // their callbacks from running against views after the fragment is destroyed.
        super.onDestroy();
        if (disposable != null)
            disposable.dispose();
        loadDisposables.dispose();
    }
    
    @Override
    public void loadMore()
    {
        // Load-more shares isRefreshing with refresh, so it is ignored while either request is in
        // flight.
        if (isRefreshing)
            return;
    
        // The loading status appears only over an empty list whose end has not yet been confirmed
        // by an empty page.
        if ((adapter.getComments().size() == 0) && !isEmptyAllowed)
            showLoading();
    
        isRefreshing = true;
        ArrayList<MessagesCommentsResponse.DataBean.CommentsBean> models = adapter.getComments();
        // The cursor is the feed id of the last row. For rows with feed ids a, b and c it is c. An
        // empty list sends null, the same as a first-page request.
        String lastFeedId = models.size() > 0 ? models.get(models.size() - 1).getFeedId() : null;
    
        disposable = ServiceManager.INS.getMideNixService()
            .getMessageComments(lastFeedId,false)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new ServerResponseConsumer<MessagesCommentsResponse.DataBean>()
            {
                @Override
                public void onResponse(ServerResponse<MessagesCommentsResponse.DataBean> response) throws Exception
                {
                    refreshLayout.finishLoadmore();
                    isRefreshing = false;
                    if (response.getCode() == 0)
                    {
                        loaded = true;
                        // scrollTop stays true only when this page is the first content in an
                        // empty list.
                        boolean scrollTop = true;
                        if (response.getData().getComments().size() == 0)
                        {
                            // An empty page marks the end of the list. isEmptyAllowed then stops
                            // setUserVisibleHint's automatic load and loadMore's loading status.
                            isEmptyAllowed = true;
                            
                            if (adapter.getComments().size() == 0)
                                showError();
                            else
                            {
                                showContent();
                                // When the end is reached with rows shown, the footer is replaced
                                // by NoMoreFooterView.
                                refreshLayout.setBottomView(new NoMoreFooterView(getContext()));
                            }
                        }
                        else
                        {
                            showContent();
                            // only scroll to the top when this page fills an empty list
                            if (adapter.getComments().size() != 0)
                                scrollTop = false;
                            // addComments appends. For example, 20 shown rows plus a page of 20
                            // gives 40 rows, with scrollTop false because the list was not empty.
                            adapter.addComments(response.getData().getComments());
                            adapter.notifyDataSetChanged();
                            
                            if (scrollTop)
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
        // Counts comment rows only. setUserVisibleHint uses this to detect an empty list.
        return adapter.getComments().size();
    }
    
    @Override
    public boolean hasHeaderItems() {
        return true;
    }
    
    /**
     * Opens the work detail for a comment row, passing its work id and music name as bundle
     * extras.
     */
    private void openWorkDetail(MessagesCommentsResponse.DataBean.CommentsBean item) {
        Bundle bundle = new Bundle();
        bundle.putString("workId",item.getWorkId());
        bundle.putString("musicName",item.getMusicName());
        ActivityNavigator.startActivity(getContext(),WorkDetailActivity.class,bundle);
    }

    public void setNotificationListener(NotificationFragment.NotificationListener notificationListener)
    {
        this.notificationListener = notificationListener;
    }
}
