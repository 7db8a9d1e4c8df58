/*
 * Lists a user's uploaded works in a three-column grid, requested nine at a time from
 * getUserWorks. With no userId argument it shows the logged-in user: the adapter is built on
 * MyWorkCache's works, responses go into that cache, and a cache observer redraws the grid. With a
 * userId, responses are added to the adapter directly. loadMore runs when the view is built, on
 * retry, and whenever the list can no longer scroll down. It pages from the last loaded work id
 * and is guarded by isLoading and isNoMore. The fragment also updates listen counts from
 * EventNotifier and reloads the first page on the home refresh event. It posts
 * EVENT_TYPE_UPLOADS_FINISH_REQUEST so the home page can end its refresh.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseFragment;
import com.dalvotix.bean.MyWork;
import com.dalvotix.bean.MyWorksData;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.GridSpacingItemDecoration;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.common.event.EventNotifier;
import com.dalvotix.common.event.RequestFinishNotifier;
import com.dalvotix.common.event.payload.CountedEvent;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.MyWorkCache;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.dalvotix.ui.song.ShareSelectActivity;
import com.dalvotix.ui.user.adapter.MyWorkAdapter;
import com.dalvotix.uploads.LocalRecordUploadService;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.HeaderFooterAdapter;
import com.dalvotix.view.LoadingPanel;
import com.dalvotix.view.UploadListenView;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import io.reactivex.disposables.Disposable;

public class UserUploadsFragment extends BaseFragment {
    /**
     * Number of works asked for per request, sent as "size".
     */
    private final int pageSize = 9;
    public String userId;   // null means current logged in user
    /**
     * Column count shared by the grid layout, the spacing decoration and the full-width header
     * span.
     */
    public static int spanCount = 3;

    private RecyclerView recyclerView;
    public MyWorkAdapter workAdapter;
    private HeaderFooterAdapter wrapperAdapter;
    private EasyStatusView statusView;
    private UploadListenView uploadListenView;

    private Observer workCacheObserver;
    private Observer workEventObserver;
    private Observer refreshObserver;
    private LoadingPanel loadingPanel;

    /**
     * isLoading blocks overlapping page requests. isNoMore is set when a page comes back empty and
     * stops further paging. isLoaded records that a page request has succeeded; after that,
     * updateEmptyState shows a toast instead of the no-network view.
     */
    public boolean isLoading = false;
    public boolean isNoMore = false;
    public boolean isLoaded = false;
    private boolean isResumed = false;
    /**
     * Holds the latest loadMore subscription so that onDestroy can dispose it.
     */
    private Disposable requestDisposable;
    private boolean isVisibleToUser = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored for isSharingEnabled in the upload view listener.
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sharing from the upload view stays off until onResume() sets isResumed again.
        isResumed = false;
    }

    /**
     * Returns false when the fragment has no activity or when the Me tab is not selected.
     */
    private boolean isOnMainTab() {
        MainActivity mainActivity = (MainActivity)getActivity();
        return mainActivity != null && mainActivity.isTabSelected(MainActivity.TAB_ME);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing arguments or a missing key leave userId null, which selects the logged-in
            // user's mode.
            userId = arguments.getString("userId", null);
        }
        if (userId == null) { // userId == null means current logged in
            // The adapter starts from the cached works. From then on the observer below recomputes
            // the header count and calls wrapperAdapter.notifyDataSetChanged() whenever the cache changes.
            final MyWorkCache workCache = MyWorkCache.getInstance();
            workAdapter = new MyWorkAdapter(getContext(), workCache.getWorks(), spanCount);

            // Sets the header count from the session before any view exists.
            refreshWorkCount();
            workCacheObserver = new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    refreshWorkCount();
                    wrapperAdapter.notifyDataSetChanged();
                }
            };
            MyWorkCache.getInstance().addObserver(workCacheObserver);
        }
        else {
            // Another user's works live only in this adapter's list.
            workAdapter = new MyWorkAdapter(getContext(), new ArrayList<MyWork>(), spanCount);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_uploadwork, container, false);
        uploadListenView = (UploadListenView)view.findViewById(R.id.upload_listen_view);
        uploadListenView.setFragmentManager(getChildFragmentManager());
        uploadListenView.setIsPrivate(true);
        uploadListenView.setListener(new UploadListenView.UploadListener() {
            @Override
            public boolean shouldShowRecord(LocalRecordUploadService.RecordHolder recordHolder) {
                // Only private records are shown. On another user's page they must also belong to
                // that userId; on the own page every private record is shown.
                if (recordHolder.privacy) {
                    if (userId != null) {
                        return userId.equals(recordHolder.userId);
                    }
                    else {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onRecordUpdated(LocalRecordUploadService.RecordHolder recordHolder) {
                // The uploaded work opens the page that shares its link.
                Bundle bundle = new Bundle();
                bundle.putSerializable("workDetails", recordHolder.work);
                ActivityNavigator.startActivity(getActivity(), ShareSelectActivity.class, bundle);
            }

            @Override
            public boolean isSharingEnabled() {
                // Sharing a finished upload is offered only while this fragment is resumed,
                // visible in its pager, and the Me tab is selected.
                return isResumed && isVisibleToUser && isOnMainTab();
            }
        });

        loadingPanel = new LoadingPanel(getContext());

        // The RecyclerView shows this wrapper, so changes to workAdapter's data are signalled
        // through wrapperAdapter. The loading panel is its footer and serves as the paging
        // spinner.
        wrapperAdapter = new HeaderFooterAdapter<>(workAdapter);
        wrapperAdapter.addFooterView(loadingPanel);

        statusView = (EasyStatusView)view.findViewById(R.id.esvlayout);
        statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
            @Override
            public void onRetry() {
                loadMore();
            }

            @Override
            public void onReload() {
                loadMore();
            }
        });
        recyclerView = (RecyclerView)view.findViewById(R.id.id_recyclerview);
        // Spaces the cells 10 dp apart, converted to pixels, across spanCount columns.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, com.lcodecore.tkrefreshlayout.utils.DensityUtil.dp2px(getContext(), 10f), true));

        workEventObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (arg instanceof CountedEvent) {
                    CountedEvent countedEvent = (CountedEvent)arg;
                    // The event's value is used as a work id and its count as the reported listen
                    // count.
                    updateListenNum(countedEvent.getValue(), countedEvent.getCount());
                }
            }
        };
        EventNotifier.getInstance().addObserver(workEventObserver);
        refreshObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // Only the own-works page reloads on a home refresh; another user's page ignores
                // the event.
                if (arg instanceof String && arg.equals(RequestFinishNotifier.EVENT_TYPE_REFRESH)) {
                    if (userId == null) {
                        loadTopWorks();
                    }
                }
            }
        };
        RequestFinishNotifier.getInstance().addObserver(refreshObserver);

        workAdapter.setOnItemClickListener(new MyWorkAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MyWork myWork = workAdapter.getWork(position);
                if (myWork != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("workId", myWork.getWorkId());
                    bundle.putString("musicName", myWork.getMusicName());
                    bundle.putString("userId", myWork.getUserId());
                    ActivityNavigator.startActivity(getContext(), WorkDetailActivity.class, bundle);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false once the list reaches the bottom, so each scroll
                // at the end asks for a page. isLoading and isNoMore stop repeated requests.
                if (!recyclerView.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header positions take all spanCount columns, and each work takes one.
                if (workAdapter.isHeader(position)) {
                    return spanCount;
                }
                else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(wrapperAdapter);

        // The first page is requested as soon as the view is built.
        loadMore();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        isResumed = true;

        // Only the cached list is rechecked on resume. An in-flight request updates the state
        // itself. An exhausted empty list shows the empty view. Otherwise the wrapper is updated
        // when workAdapter.getItemCount() is positive.
        if (userId == null) {
            if (isLoading) {
                return;
            }
            if (isWorkListEmpty() && isNoMore) {
                statusView.showEmpty();
            }
            else {
                if (workAdapter.getItemCount() > 0) {
                    wrapperAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Overrides the header count shown above the grid. It does nothing before onCreate has built
     * workAdapter.
     */
    public void setWorkCount(int count) {
        if (workAdapter != null) {
            workAdapter.setHeaderNumber(count);
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestDisposable != null) {
            // Disposing stops a pending response from reaching the views of a destroyed fragment.
            requestDisposable.dispose();
        }
        if (workEventObserver != null) {
            EventNotifier.getInstance().deleteObserver(workEventObserver);
        }
        // workCacheObserver is only created when userId is null.
        if (userId == null) {
            MyWorkCache.getInstance().deleteObserver(workCacheObserver);
        }
        if (refreshObserver != null) {
            RequestFinishNotifier.getInstance().deleteObserver(refreshObserver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both observers are also removed when only the view is destroyed; onCreateView registers
        // them again.
        EventNotifier.getInstance().deleteObserver(workEventObserver);
        RequestFinishNotifier.getInstance().deleteObserver(refreshObserver);
        uploadListenView.release();
    }

    private void refreshWorkCount() {
        if (UserSession.getInstance() != null) {
            // The header count is the total work count minus getWorkChorusStart(); for example, 20
            // and 5 give 15.
            workAdapter.setHeaderNumber(UserSession.getInstance().getUser().getWorkCount() - UserSession.getInstance().getUser().getWorkChorusStart());
        }
    }

    /**
     * Finds the first work with this id and raises its listen count. A reported count not above
     * the stored one adds one, and a larger count replaces it. With 7 stored, for example, an
     * event of 7 gives 8 and an event of 12 gives 12.
     */
    private void updateListenNum(String workId, int listenCount) {
        if (!ValidationUtils.isNonEmptyString(workId)) {
            return;
        }
        ArrayList<MyWork> works = workAdapter.getWorks();
        if (works == null) {
            return;
        }
        for (int i = 0; i < works.size(); i++) {
            MyWork work = works.get(i);
            if (work.getWorkId().equals(workId)) {
                int listenNum = work.getListenNum();
                if (listenCount <= listenNum) {
                    works.get(i).setListenNum(listenNum + 1);
                }
                else {
                    works.get(i).setListenNum(listenCount);
                }
                wrapperAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Reloads only the first page when the home page refreshes. A nonempty response replaces the
     * cache on the own page and resets isNoMore so that paging can resume. An empty or failed
     * response keeps the old list. In every case the uploads-finished event is posted so the home
     * refresh can end.
     */
    private void loadTopWorks() {
        if (isLoading) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        if (userId != null && !userId.isEmpty()) {
            params.put("userId", userId);
        }
        params.put("size", String.valueOf(pageSize));

        ServiceManager.INS.getMideNixService()
                .getUserWorks(params)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<MyWorksData>() {
                    @Override
                    public void onResponse(ServerResponse<MyWorksData> serverResponse) throws Exception {
                        if (serverResponse.getCode() == 0) {
                            if (serverResponse.getData().getWorks().size() > 0) {
                                statusView.showContent();
                                if (userId == null) {
                                    isNoMore = false;
                                    MyWorkCache workCache = MyWorkCache.getInstance();
                                    workCache.clear();
                                    workCache.addWorks(serverResponse.getData().getWorks());
                                }
                            }
                        }
                        RequestFinishNotifier.getInstance().post(RequestFinishNotifier.EVENT_TYPE_UPLOADS_FINISH_REQUEST);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable error) throws Exception {
                        RequestFinishNotifier.getInstance().post(RequestFinishNotifier.EVENT_TYPE_UPLOADS_FINISH_REQUEST);
                    }
                });
    }

    public void loadMore() {
        // Only another user's page that has nothing loaded stops here with the no-network view.
        if (!NetworkUtils.isNetworkAvailable(getContext()) && workAdapter.getItemCount() <= 0 && userId != null) {
            statusView.showNoNetwork();
            return;
        }
        if (isLoading || isNoMore) {
            return;
        }
        else {
            // The full-page loading view is shown for the first page, and the footer spinner for
            // later pages.
            if (workAdapter.getWorks().size() == 0)
                statusView.showLoading();
            else {
                loadingPanel.show();
            }
            isLoading = true;

            HashMap<String, String> params = new HashMap<>();
            if (!isWorkListEmpty()) {
                // Page from the last loaded work.
                params.put("workId", lastWorkId());
            }
            if (userId != null && !userId.isEmpty()) {
                params.put("userId", userId);
            }
            params.put("size", String.valueOf(pageSize));

            // Stored so that onDestroy can cancel it.
            requestDisposable = ServiceManager.INS.getMideNixService()
                    .getUserWorks(params)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ServerResponseConsumer<MyWorksData>() {
                        @Override
                        public void onResponse(ServerResponse<MyWorksData> serverResponse) throws Exception {
                            isLoading = false;
                            loadingPanel.hide();
                            ArrayList<MyWork> works = workAdapter.getWorks();

                            // works is read before the new page is added, so the uploads-finished
                            // event is posted only when the list was still empty.
                            if(works.size()==0) {
                                RequestFinishNotifier.getInstance().post(RequestFinishNotifier.EVENT_TYPE_UPLOADS_FINISH_REQUEST);
                            }
                            if(serverResponse.getCode()==0){
                                if (serverResponse.getData().getWorks().size() > 0) {
                                    statusView.showContent();
                                    // Own works go into the cache, whose observer redraws the
                                    // grid. Another user's works go into the adapter and need an
                                    // explicit notify.
                                    if (userId == null) {
                                        MyWorkCache workCache = MyWorkCache.getInstance();
                                        workCache.addWorks(serverResponse.getData().getWorks());
                                    }
                                    else {
                                        workAdapter.addWorks(serverResponse.getData().getWorks());
                                        wrapperAdapter.notifyDataSetChanged();
                                    }
                                }
                                else {
                                    // An empty page ends paging. The empty view appears only when
                                    // nothing had been loaded before.
                                    isNoMore = true;
                                    if (works.size() == 0) {
                                        statusView.showEmpty();
                                    }
                                    else {
                                        statusView.showContent();
                                    }
                                }
                                isLoaded = true;
                            }
                            else {
                                // A nonzero code passes the server's message to the error state.
                                showErrorState(serverResponse.getMessage());
                            }
                        }
                    }, new ErrorConsumer() {
                        @Override
                        public void handleError(Throwable error) throws Exception {
                            isLoading = false;
                            loadingPanel.hide();
                            // Content is shown first; showErrorState may then switch to the error
                            // or no-network view if the list is empty.
                            statusView.showContent();
                            showErrorState(CommonUtils.getErrorMessage(getContext(), error));
                            if(workAdapter.getWorks().size()==0) {
                                RequestFinishNotifier.getInstance().post(RequestFinishNotifier.EVENT_TYPE_UPLOADS_FINISH_REQUEST);
                            }
                        }
                    });
        }
    }

    public void refresh() {
        // Passes isError false, so an empty list with network changes nothing. Without network, it
        // shows the no-network view or a toast.
        updateEmptyState(false, "");
    }

    public void showErrorState(String errorMessage) {
        updateEmptyState(true, errorMessage);
    }

    /**
     * An empty list without network shows the no-network view before any successful load and a
     * toast after one. With network, only an error shows the error view, using hint as its text
     * when hint is nonempty. A nonempty list only shows a toast when offline.
     */
    public void updateEmptyState(boolean isError, String hint) {
        if (workAdapter == null) {
            return;
        }
        if (workAdapter.getItemCount() <= 0) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                if (isLoaded) {
                    NetworkDialogs.showNetworkToast(getContext());
                }
                else {
                    statusView.showNoNetwork();
                }
            }
            else {
                if (isError) {
                    statusView.showError();
                    if (ValidationUtils.isNonEmptyString(hint)) {
                        TextView contentView = (TextView) statusView.getErrorView().findViewById(R.id.id_content);
                        if (contentView != null) {
                            contentView.setText(hint);
                        }
                    }
                }
            }
        }
        else {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                NetworkDialogs.showNetworkToast(getContext());
            }
        }
    }

    public boolean isWorkListEmpty() {
        ArrayList<MyWork> works = workAdapter.getWorks();
        return works == null || works.size() <= 0;
    }

    /**
     * Needs at least one loaded work; loadMore checks isWorkListEmpty before calling this.
     */
    public String lastWorkId() {
        ArrayList<MyWork> works = workAdapter.getWorks();
        String workId = works.get(works.size() - 1).getWorkId();
        return workId;
    }
}
