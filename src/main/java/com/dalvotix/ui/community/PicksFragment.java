/*
 * Shows the picked-works feed and keeps it current with the device location: a shortNameUpdate
 * event from the shared location manager triggers reloadList. A stage that gets a non-empty page
 * passes the selections' work ids to loadWorksByIds. It then hands the selections, with the loaded
 * details or null when that lookup fails, to showFirstPage or appendPage. Paging is anchored on
 * the selection id of the adapter's last item, and noMoreData stops paging after an empty page.
 */
package com.dalvotix.ui.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.CommentGift;
import com.dalvotix.bean.FollowingsWork;
import com.dalvotix.bean.PickWorksData;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.MideNixLocationManager;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.community.adapter.FollowingWorkAdapter;
import com.dalvotix.ui.community.adapter.RefreshableListFragment;
import com.midenix.songengine.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Lists picked works in three request stages. loadFirstPage fetches with the true flag.
 * reloadList fetches from the start again. loadNextPage pages onward from the
 * last shown selection. isRefreshing keeps the last two from overlapping.
 */
public class PicksFragment extends RefreshableListFragment implements Observer {

    /**
     * Cleared by loadFirstPage and by a non-empty reload; set by an empty next page.
     */
    private boolean noMoreData = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        loadFirstPage();
        // loadFirstPage only subscribes here, and its response arrives later on the main thread,
        // so the adapter type is set before any rows are.
        adapter.setType(FollowingWorkAdapter.Type.PICK);

        // The location manager is a shared Observable that holds a reference to every observer.
        // onDestroy() removes this one, so the add and the delete must stay paired.
        MideNixLocationManager.getInstance().addObserver(this);

        return view;
    }

    /**
     * Only logs the new hint value.
     */
    @Override
    public void setUserVisibleHint(boolean flag) {
        LogUtils.debug("app", flag + "");
    }

    @Override
    public int getListLayoutId() {
        return R.layout.community_picks;
    }

    @Override
    public String getSourceName() {
        return "picks";
    }

    /**
     * Pull-to-refresh restarts from the true-flag request, which also clears noMoreData.
     */
    @Override
    public void onRefresh() {
        loadFirstPage();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only location events of type shortNameUpdate reload the list; other notifications are
        // ignored.
        if (arg instanceof MideNixLocationManager.UpdateEvent && ((MideNixLocationManager.UpdateEvent) arg).getType().equals("shortNameUpdate")) {
            LogUtils.debug("check_ch", "picks");
            reloadList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MideNixLocationManager.getInstance().deleteObserver(this);
    }

    private void loadFirstPage() {
        // A non-empty first page replaces the adapter contents. An empty page, a non-zero code or
        // a network error all fall through to loadNextPage, which then shows data, the
        // empty view or an error.
        noMoreData = false;
        statusView.loading();
        // Only this request uses the true flag; reloadList and loadNextPage pass false.
        ServiceManager.INS.getMideNixService().getPickWorks(null, true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<PickWorksData>() {
                    @Override
                    public void onResponse(ServerResponse<PickWorksData> response) throws Exception {
                        if (response.getCode() == 0) {
                            if (response.getData().getSelections().size() > 0) {
                                // Scrolls the refresh layout back to the top before the new rows
                                // replace the old ones.
                                refreshLayout.scrollTo(0, 0);
                                statusView.content();
                                adapter.setItems(response.getData().getSelections());
                                adapter.notifyDataSetChanged();
                                refreshLayout.startRefresh();
                            } else {
                                // noMoreData was just cleared, so this fallback goes ahead unless
                                // isRefreshing is set. It pages from the last shown item, or with
                                // an empty id when the adapter is empty.
                                loadNextPage();
                            }
                        } else {
                            loadNextPage();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        loadNextPage();
                    }
                });

    }

    @Override
    public void reloadList() {
        // A reload that arrives while another request is running is dropped; only the pull
        // animation is ended.
        if(isRefreshing) {
            refreshLayout.finishRefreshing();
            return;
        }
        // Set before the request so that loadNextPage and a second reloadList back off while this
        // one runs.
        isRefreshing = true;

        ServiceManager.INS.getMideNixService().getPickWorks(null, false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<PickWorksData>() {
                    @Override
                    public void onResponse(ServerResponse<PickWorksData> response) throws Exception {
                        if (response.getCode() == 0) {
                            // Final because the callbacks below use it after loadWorksByIds
                            // returns.
                            final ArrayList selections = response.getData().getSelections();
                            if (selections.size() > 0) {
                                noMoreData = false;
                                // The selections are shown even when the details lookup fails;
                                // onFailed passes null details instead.
                                loadWorksByIds(extractWorkIds(selections), new DataCallback() {
                                    @Override
                                    public void onLoaded(ArrayList<CommentGift.DataBean> dataBeans) {
                                        showFirstPage(selections, dataBeans);
                                    }

                                    @Override
                                    public void onFailed() {
                                        showFirstPage(selections, null);
                                    }
                                });

                            } else {
                                // With nothing more to load, isRefreshing is cleared here so later
                                // reloads and pages are not blocked.
                                isRefreshing = false;
                                // Existing rows stay when the reload comes back empty; only an
                                // empty adapter shows the empty view.
                                if(adapter.getItems().size() == 0) {
                                    statusView.empty();
                                }
                                else {
                                    statusView.content();
                                    refreshLayout.finishRefreshing();
                                }
                            }
                            showEmptyStatus();

                        } else {
                            stopRefreshing();
                            showErrorMessage(response.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        stopRefreshing();
                        showErrorMessage(CommonUtils.getErrorMessage(getContext(), throwable));
                    }
                });
    }


    @Override
    public void loadNextPage() {
        // noMoreData is set once a page comes back empty, and a new first page clears it. Until
        // then, later calls do nothing.
        if (isRefreshing || noMoreData) {
            refreshLayout.finishLoadmore();
            return;
        }
        // Read before isRefreshing is set. For example, items ending with selection id s3 make the
        // request send s3.
        String selectionId = getLastSelectionId();
        isRefreshing = true;

        ServiceManager.INS.getMideNixService().getPickWorks(selectionId, false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<PickWorksData>() {
                    @Override
                    public void onResponse(ServerResponse<PickWorksData> response) throws Exception {


                        if (response.getCode() == 0) {
                            final ArrayList selections = response.getData().getSelections();
                            // An empty page ends paging: noMoreData blocks later calls, and the
                            // no-more footer appears when rows are already shown.
                            if (selections.size() == 0) {
                                stopLoadingMore();
                                noMoreData = true;
                                if(adapter.getItems().size() == 0)
                                    statusView.empty();
                                else {
                                    statusView.content();
                                    setNoMoreFooter(true);
                                }
                            } else {
                                // The page is appended even if the details lookup fails, with null
                                // details.
                                loadWorksByIds(extractWorkIds(selections), new DataCallback() {
                                    @Override
                                    public void onLoaded(ArrayList<CommentGift.DataBean> dataBeans) {
                                        appendPage(selections, dataBeans);
                                    }

                                    @Override
                                    public void onFailed() {
                                        appendPage(selections, null);
                                    }
                                });
                            }
                            showEmptyStatus();
                        } else {
                            // A non-zero code leaves noMoreData unchanged, so the next load-more
                            // tries the same anchor again.
                            stopLoadingMore();
                            showErrorMessage(response.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        stopLoadingMore();
                        showErrorMessage(CommonUtils.getErrorMessage(getContext(), throwable));
                    }
                });

    }

    /**
     * Returns an empty string when there is no adapter or no item, unlike the null that the
     * first-page and reload requests send.
     */
    private String getLastSelectionId() {
        if (adapter == null) {
            return "";
        }
        List<FollowingsWork> data = adapter.getItems();
        if (data.size() > 0) {
            return data.get(data.size() - 1).getSelectionId();
        } else {
            return "";
        }
    }

}
