/*
 * Lists recommendation messages in a pull-to-refresh layout and opens the screen that matches each
 * message's type. Pulling down runs loadLatest, which fetches the newest page and replaces the
 * list; pulling up runs loadOlder, which fetches the page after the last shown recommendation and
 * appends it. Both share the loading flag, so only one request is in flight at a time, and the
 * requestDisposable field, which onDestroy disposes. Every non-empty page is also stored through
 * RecommendManager.saveRecommends, and opening the screen marks all recommendations read.
 */
package com.dalvotix.ui.community;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.karaoke.boomsing.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.MessageRecommendData;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.common.recommend.RecommendManager;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.model.MessageRecommend;
import com.dalvotix.ui.community.adapter.NewsAnnouncementAdapter;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.dalvotix.ui.song.SongDetailActivity;
import com.dalvotix.ui.song.SongListActivity;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.CustomActionBar;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.twinklingRefreshLayoutSupply.LoadHeaderView;
import com.dalvotix.view.twinklingRefreshLayoutSupply.NoMoreFooterView;

import java.util.List;

public class MessagesRecommendActivity extends BaseActivity {

    private CustomActionBar actionBar;
    private EasyStatusView statusView;
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;

    private NewsAnnouncementAdapter adapter;

    /**
     * Holds the latest load's subscription for both directions; the loading guard means it is only
     * overwritten after the previous request has finished.
     */
    private io.reactivex.disposables.Disposable requestDisposable;

    /**
     * Set while either load is in flight; a call turned away by it still ends its own spinner so
     * the layout is not left refreshing.
     */
    private boolean loading = false;
    /**
     * Set when an older-page request returns empty and cleared by any non-empty page, a refresh
     * included; while set, pulling up only stops the spinner.
     */
    private boolean noMore = false;

    @Override
    protected int getLayoutId() {
        return R.layout.messages_recommend;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = (CustomActionBar) findViewById(R.id.id_actionBar);
        statusView = (EasyStatusView) findViewById(R.id.esvlayout);
        recyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.id_refreshLayout);
        actionBar.setActionbarClickedListener(new CustomActionBar.OnActionbarClickedListener() {
            @Override
            public void onActionbarClicked() {
                finish();
            }
        });
        initRecycler();
        initRefresh();
        // Starting a refresh fires the listener installed by initRefresh, so that must run first;
        // this is what loads the first page.
        refreshLayout.startRefresh();
        // Everything is marked read on open, whether or not the load succeeds.
        RecommendManager.getInstance().markAllRead();
    }

    private void initRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NewsAnnouncementAdapter(this);
        recyclerView.setAdapter(adapter);
        // Each of the four known type strings opens its screen with the matching payload id under
        // a type-specific extra key; any other type is ignored.
        adapter.setListener(new NewsAnnouncementAdapter.MessageClickListener() {
            @Override
            public void onMessageClick(MessageRecommend messageRecommend) {
                String type = messageRecommend.getType();
                if (type.equals("music_sheet")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("songListId", messageRecommend.getPayload().getMusicSheetId());
                    ActivityNavigator.startActivity(MessagesRecommendActivity.this, SongListActivity.class, bundle);
                } else if (type.equals("work_sheet")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("workSheetId", messageRecommend.getPayload().getWorkSheetId());
                    ActivityNavigator.startActivity(MessagesRecommendActivity.this, WorkSheetActivity.class, bundle);
                } else if (type.equals("new_music")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("musicId", messageRecommend.getPayload().getMusicId());
                    ActivityNavigator.startActivity(MessagesRecommendActivity.this, SongDetailActivity.class, bundle);
                } else if (type.equals("new_work")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("workId", messageRecommend.getPayload().getWorkId());
                    ActivityNavigator.startActivity(MessagesRecommendActivity.this, WorkDetailActivity.class, bundle);
                }

            }
        });
    }

    private void initRefresh() {
        refreshLayout.setHeaderView(new LoadHeaderView(this));
        refreshLayout.setBottomView(new com.lcodecore.tkrefreshlayout.footer.LoadingView(this));
        refreshLayout.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadLatest();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadOlder();
            }
        });
    }

    /**
     * Fetches the newest messages, passing null as the marker. A non-empty result replaces the
     * adapter's items, re-enables paging and is saved; an empty one only shows the empty view and
     * leaves any earlier items in the adapter. Other codes and errors just end the refresh.
     */
    private void loadLatest() {
        if (loading) {
            refreshLayout.finishRefreshing();
            return;
        }
        loading = true;
        requestDisposable = ServiceManager.INS.getMideNixService()
                .getRecommendMessages(null)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<MessageRecommendData>() {
                    @Override
                    public void onResponse(ServerResponse<MessageRecommendData> response) throws Exception {
                        refreshLayout.finishRefreshing();
                        loading = false;
                        // A non-zero code ends the refresh and changes nothing else.
                        if (response.getCode() == 0) {
                            if (response.getData().getMessages().size() == 0) {
                                statusView.showEmpty();
                            } else {
                                noMore = false;
                                statusView.showContent();
                                adapter.setItems(response.getData().getMessages());
                                adapter.notifyDataSetChanged();
                                RecommendManager.getInstance().saveRecommends(response.getData().getMessages(), true);
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        refreshLayout.finishRefreshing();
                        loading = false;
                    }
                });
    }

    /**
     * Pages backwards from the last shown message: with 15 items the 15th item's recId is sent as
     * maxId and a non-empty reply is appended after it; with none loaded the marker is an empty
     * string, unlike loadLatest's null.
     */
    private void loadOlder() {
        if (loading || noMore) {
            refreshLayout.finishLoadmore();
            return;
        }
        loading = true;
        // items is read before the request, and the reply checks its size to choose between the
        // empty view and the no-more footer.
        final List items = adapter.getItems();
        // Older messages are requested after the last loaded recommendation
        String maxId = items.size() > 0 ? ((MessageRecommend) items.get(items.size() - 1)).getRecId() : "";
        requestDisposable = ServiceManager.INS.getMideNixService()
                .getRecommendMessages(maxId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<MessageRecommendData>() {
                    @Override
                    public void onResponse(ServerResponse<MessageRecommendData> response) throws Exception {
                        refreshLayout.finishLoadmore();
                        loading = false;
                        if (response.getCode() == 0) {
                            if (response.getData().getMessages().size() == 0) {
                                noMore = true;
                                if (items.size() == 0) {
                                    statusView.showEmpty();
                                } else {
                                    // Only the bottom view changes here; noMore keeps later
                                    // pull-ups from requesting until a refresh with results clears
                                    // it.
                                    refreshLayout.setBottomView(new NoMoreFooterView(MessagesRecommendActivity.this));
                                }
                            } else {
                                noMore = false;
                                statusView.showContent();
                                adapter.addItems(response.getData().getMessages());
                                adapter.notifyDataSetChanged();
                                RecommendManager.getInstance().saveRecommends(response.getData().getMessages(), true);
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        refreshLayout.finishLoadmore();
                        loading = false;
                        // Only load-more errors check connectivity and toast; refresh errors end
                        // silently.
                        if (!NetworkUtils.isNetworkConnected(MessagesRecommendActivity.this)) {
                            NetworkDialogs.showNetworkToast(MessagesRecommendActivity.this);
                        }
                    }
                });
    }

    /**
     * Disposing stops a pending reply from touching the views after destroy; as only one load runs
     * at a time, the field holds any request still in flight.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
    }
}
