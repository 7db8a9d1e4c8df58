/*
 * Feeds a refreshable list of the latest works from fetchLatestWorks, using three request paths.
 * loadLatest runs when the view is created and on onRefresh, tries a first page with the flag
 * true, and falls back to loadNextPage. reloadList runs on a shortNameUpdate event and asks for a
 * first page with the flag false. loadNextPage asks for works after the adapter's last work id.
 * The last two look up comment-gift data through loadWorksByIds before they call showFirstPage or
 * appendPage, and they share isRefreshing so that only one of them is in flight at a time.
 */
package com.dalvotix.ui.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.bean.CommentGift;
import com.dalvotix.bean.FollowingsWork;
import com.dalvotix.bean.LatestsWorkResponse;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.MideNixLocationManager;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.community.adapter.FollowingWorkAdapter;
import com.dalvotix.ui.community.adapter.RefreshableListFragment;
import com.dalvotix.view.twinklingRefreshLayoutSupply.NoMoreFooterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Lists the latest works and pages further from the last work id in the adapter. It observes
 * MideNixLocationManager from view creation until onDestroy() runs.
 */
public class RecentWorksFragment extends RefreshableListFragment implements Observer {

    private boolean hasLoaded = false;
    /**
     * Set on the first call to addHeader and never reset in this class, so at most one header
     * insertion happens per instance.
     */
    private boolean headerAdded = false;
    private FollowingsWork headerWork;
    /**
     * Set by an empty page in loadNextPage. It is cleared at the start of loadLatest and by a
     * non-empty reloadList result.
     */
    private boolean noMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getListLayoutId() {
        return com.karaoke.boomsing.R.layout.community_new;
    }

    @Override
    public String getSourceName() {
        return "recent";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // The loadLatest callbacks are delivered later on the main thread, so setType and
        // addObserver below always run before any response is handled.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        loadLatest();
        adapter.setType(FollowingWorkAdapter.Type.RECENT);
        // java.util.Observable ignores an observer that is already registered, so rebuilding the
        // view does not double the updates. The matching deleteObserver call is in onDestroy().
        MideNixLocationManager.getInstance().addObserver(this);
        return view;
    }

    @Override
    public void onResume() {
        // The null check covers a resume that comes before a view has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        // Only becoming visible triggers a rebind. Becoming hidden does nothing.
        if (visible && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Any other argument, or any other event type, is ignored.
        if (o instanceof MideNixLocationManager.UpdateEvent) {
            String type = ((MideNixLocationManager.UpdateEvent) o).getType();
            if (type.equals("shortNameUpdate")) {
                reloadList();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MideNixLocationManager.getInstance().deleteObserver(this);
    }

    /**
     * Goes through loadLatest rather than reloadList, so the flag-true request is tried first and
     * a failure still falls back to paging.
     */
    @Override
    public void onRefresh() {
        loadLatest();
    }

    /**
     * Fetches with a null id and the flag set to true. A non-empty result replaces the list and
     * scrolls back to the top. An empty result, a non-zero code or an error all fall through to
     * loadNextPage, which pages from the last loaded work id instead.
     */
    private void loadLatest() {
        // Cleared before the request so that the loadNextPage fallback is not stopped by an
        // earlier empty page.
        noMore = false;
        statusView.showLoading();
        // loadLatest neither checks nor sets isRefreshing, so it can run while reloadList or
        // loadNextPage is in flight.
        ServiceManager.INS.getMideNixService().fetchLatestWorks(null, true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<LatestsWorkResponse.LatestsWorkData>() {
                    @Override
                    public void onResponse(ServerResponse<LatestsWorkResponse.LatestsWorkData> response) throws Exception {
                        if (response.getCode() == 0) {
                            if (response.getData().getLatests().size() > 0) {
                                // Scrolls back to the top before the list is replaced, so the new
                                // first page is shown from its start.
                                refreshLayout.scrollTo(0, 0);
                                statusView.showContent();
                                refreshLayout.startRefresh();
                                replaceWorks(response.getData().getLatests());
                                adapter.notifyDataSetChanged();
                            } else {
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

    /**
     * Puts headerWork at index 0 of the first page that reloadList shows, and only once.
     * headerAdded is set even when headerWork is null, so later pages are never prefixed.
     */
    private void addHeader(ArrayList<FollowingsWork> works) {
        if (!headerAdded) {
            if (headerWork != null) {
                works.add(0, headerWork);
            }
            headerAdded = true;
        }
    }

    @Override
    public void reloadList() {
        // isRefreshing is shared with loadNextPage, so only one of the two fetches runs at
        // a time. In this callback it is cleared only in the empty-result branch.
        if (isRefreshing) {
            refreshLayout.finishRefreshing();
            return;
        }
        isRefreshing = true;
        ServiceManager.INS.getMideNixService().fetchLatestWorks(null, false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<LatestsWorkResponse.LatestsWorkData>() {
                    @Override
                    public void onResponse(ServerResponse<LatestsWorkResponse.LatestsWorkData> response) throws Exception {
                        if (response.getCode() == 0) {
                            if (response.getData().getLatests().size() > 0) {
                                noMore = false;
                                final ArrayList<FollowingsWork> works = response.getData().getLatests();
                                // Both callbacks add the header and show the page. If the gift
                                // lookup fails, the works still appear, with null gift data.
                                loadWorksByIds(extractWorkIds(works), new DataCallback() {
                                    @Override
                                    public void onLoaded(ArrayList<CommentGift.DataBean> commentGifts) {
                                        addHeader(works);
                                        showFirstPage(works, commentGifts);
                                    }

                                    @Override
                                    public void onFailed() {
                                        addHeader(works);
                                        showFirstPage(works, null);
                                    }
                                });
                            } else {
                                // Only this branch clears isRefreshing in this callback. For
                                // example, 0 works with 5 items already listed clears the flag,
                                // keeps the content and ends the refresh animation.
                                isRefreshing = false;
                                if (adapter.getItems().size() == 0) {
                                    statusView.showEmpty();
                                } else {
                                    statusView.showContent();
                                    refreshLayout.finishRefreshing();
                                }
                            }
                            // Runs for every code-0 response, whichever branch above was taken.
                            showEmptyStatus();
                        } else {
                            // Non-zero code: stops the refresh and shows the server's message.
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
        // Does nothing while a fetch is in flight, or after an empty page has set noMore. In this
        // class, only a new first page clears noMore once it is set.
        if (isRefreshing || noMore) {
            refreshLayout.finishLoadmore();
            return;
        }
        // Read before isRefreshing is set. With an empty adapter this is null, so the request
        // matches a first-page request with the flag false.
        String lastWorkId = getLastWorkId();
        isRefreshing = true;

        ServiceManager.INS.getMideNixService().fetchLatestWorks(lastWorkId, false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<LatestsWorkResponse.LatestsWorkData>() {
                    @Override
                    public void onResponse(ServerResponse<LatestsWorkResponse.LatestsWorkData> response) throws Exception {
                        if (response.getCode() == 0) {
                            final ArrayList<FollowingsWork> works = response.getData().getLatests();
                            // An empty page ends paging. If the list is empty, the empty view is
                            // shown. Otherwise the no-more footer is set and replaces the loading
                            // footer.
                            if (works.size() == 0) {
                                stopLoadingMore();
                                noMore = true;
                                if (adapter.getItems().size() == 0) {
                                    statusView.showEmpty();
                                } else {
                                    statusView.showContent();
                                    setNoMoreFooter(true);

                                    refreshLayout.setBottomView(new NoMoreFooterView(
                                            getContext()));
                                }
                            } else {
                                statusView.showContent();
                                // Appends the page with gift data, or with null if the lookup
                                // fails, so a failed lookup never drops the works.
                                loadWorksByIds(extractWorkIds(works), new DataCallback() {
                                    @Override
                                    public void onLoaded(ArrayList<CommentGift.DataBean> commentGifts) {
                                        appendPage(works, commentGifts);
                                    }

                                    @Override
                                    public void onFailed() {
                                        appendPage(works, null);
                                    }
                                });
                            }
                            showEmptyStatus();
                        } else {
                            // Only the load-more state is stopped, and isRefreshing is left to
                            // stopLoadingMore.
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
     * Returns the id of the last adapter item, for example the id of c for items [a, b, c]. It
     * returns null for a null or empty list.
     */
    private String getLastWorkId() {
        String lastWorkId = null;
        List<FollowingsWork> worksList = adapter.getItems();
        if (worksList != null && worksList.size() > 0) {
            lastWorkId = worksList.get(worksList.size() - 1).getWorkId();
        }
        return lastWorkId;
    }
}
