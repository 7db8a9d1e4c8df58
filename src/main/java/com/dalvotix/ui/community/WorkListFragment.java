/*
 * Shows a two-column grid of works for one type and tag, fetched page by page from the network
 * service, and lets the user play, pause or open each work. onCreateView wires the adapter, reads
 * the arguments, starts the first fetch, binds the media player service and registers for refresh
 * events, and onDestroy undoes each of these. Playback callbacks from the bound service push the
 * current work id and status into the adapter, so the grid's play state follows the player. A
 * refresh event clears the list and starts again from the first page. The adapter's load-more
 * callback asks for the page after the last loaded work.
 */
package com.dalvotix.ui.community;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseFragment;
import com.dalvotix.bean.Work;
import com.dalvotix.bean.WorkList;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.event.RefreshNotifier;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.midenix.songengine.utils.ValidationUtils;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.dalvotix.ui.user.adapter.LoadMoreAdapter;
import com.dalvotix.ui.user.adapter.WorkTagAdapter;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.player.IjkMediaService;
import com.dalvotix.view.player.IjkMediaServiceHelper;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class WorkListFragment extends BaseFragment implements LoadMoreAdapter.LoadMoreListener, Observer {

    private RecyclerView recyclerView;
    private EasyStatusView statusView;
    private WorkTagAdapter adapter;

    /**
     * Handle of the most recent fetch, whether first page or next page; each new request
     * overwrites it, and refresh and onDestroy dispose it.
     */
    private Disposable loadDisposable;
    /**
     * Null until onServiceConnected runs; onPlay and onPause hand it to the helper as it is, and
     * onDestroy removes the listener only when it was set.
     */
    private IjkMediaService.PlayerBinder mediaService;
    /**
     * Kept so the same listener instance can be removed from the service in onDestroy.
     */
    private IjkMediaService.PlaybackListener playbackListener;
    private ServiceConnection serviceConnection;

    /**
     * type and tag come from the fragment arguments and are sent unchanged with every fetch.
     */
    private String type;
    private String tag;

    /**
     * Number of works requested per page, and also the base of the end-of-list test in onLoadMore.
     */
    private int pageSize = 20;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wealth_rank, container, false);
        statusView = (EasyStatusView) view.findViewById(R.id.easy_status_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        adapter = new WorkTagAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        // Play and pause go to the shared helper along with the bound service; a tap opens the
        // detail screen with only the work id in the bundle.
        adapter.setListener(new WorkTagAdapter.WorkTagListener() {
            @Override
            public void onPlay(Work work) {
                IjkMediaServiceHelper.INS.playWork(mediaService, work);
            }

            @Override
            public void onItemClick(Work work) {
                Bundle bundle = new Bundle();
                bundle.putString("workId", work.getWorkId());
                ActivityNavigator.startActivity(getContext(), WorkDetailActivity.class, bundle);
            }

            @Override
            public void onPause(Work work) {
                IjkMediaServiceHelper.INS.pause(mediaService);
            }
        });

        // getArguments must not be null here: the fragment has to be created with a bundle holding
        // "type" and "tag" before the first fetch below uses them.
        type = getArguments().getString("type");
        tag = getArguments().getString("tag");

        // The first page starts loading before the service is bound, since the list does not need
        // the player.
        loadWorks();

        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Stored before the listener is added so the callbacks below can read the current
                // item and status from it.
                mediaService = (IjkMediaService.PlayerBinder) service;

                // Each state-changing callback asks the service for its current item and status
                // instead of using the playItem it receives, so the adapter shows what the player
                // reports at that moment.
                mediaService.addListener(playbackListener = new IjkMediaService.PlaybackListener() {
                    @Override
                    public void onPrepareStart(IjkMediaService.PlayItem playItem) {
                        adapter.setPlayState(mediaService.getCurrentItem().workId, mediaService.getStatus());
                    }

                    @Override
                    public void onPrepared(IjkMediaService.PlayItem playItem) {
                        adapter.setPlayState(mediaService.getCurrentItem().workId, mediaService.getStatus());
                    }

                    @Override
                    public void onPause(IjkMediaService.PlayItem playItem) {
                        adapter.setPlayState(mediaService.getCurrentItem().workId, mediaService.getStatus());
                    }

                    @Override
                    public void onResume(IjkMediaService.PlayItem playItem) {
                        adapter.setPlayState(mediaService.getCurrentItem().workId, mediaService.getStatus());
                    }

                    @Override
                    public void onStop(IjkMediaService.PlayItem playItem) {
                        adapter.setPlayState(mediaService.getCurrentItem().workId, mediaService.getStatus());
                    }

                    @Override
                    public void onCompletion(IjkMediaService.PlayItem playItem) {
                        adapter.setPlayState(mediaService.getCurrentItem().workId, mediaService.getStatus());
                    }

                    @Override
                    public void onStartRequested(IjkMediaService.PlayItem item) {
                        adapter.setPlayState(mediaService.getCurrentItem().workId, mediaService.getStatus());
                    }

                    // Timeout, progress and error events leave the grid's play state untouched.
                    @Override
                    public void onPrepareTimeout() {

                    }

                    @Override
                    public void onProgress(IjkMediaService.PlayItem playItem) {

                    }

                    @Override
                    public void onError(IjkMediaService.PlayItem playItem) {

                    }
                });

                //刷新页面
                IjkMediaService.PlayItem item = mediaService.getCurrentItem();
                // Covers a service that was already playing when the binding was made; with no
                // current item the grid keeps its default state.
                if (item != null) {
                    adapter.setPlayState(item.workId, mediaService.getStatus());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };

        IjkMediaServiceHelper.INS.bindService(getContext(), serviceConnection);

        // Removed again in onDestroy(), together with the pending fetch and the service binding.
        RefreshNotifier.getInstance().addObserver(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown runs in this order: adapter, pending fetch, playback listener, service binding,
        // then the refresh observer.
        adapter.release();
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }

        // mediaService stays null if the binding never connected, and in that case no listener was
        // ever added.
        if (mediaService != null) {
            mediaService.removeListener(playbackListener);
        }
        if (serviceConnection != null) {
            IjkMediaServiceHelper.INS.unbindService(getContext(), serviceConnection);
        }

        RefreshNotifier.getInstance().deleteObserver(this);
    }

    /**
     * Loads the first page with a null cursor and moves the status view from loading to content or
     * empty. A success code with works fills the adapter; a success code with no works, a non-zero
     * code or a thrown error all show the empty state. Only a success code posts the
     * refresh-finished event to RefreshNotifier observers.
     */
    private void loadWorks() {
        statusView.showLoading();
        // The request runs on the io scheduler and its result comes back on the main thread, where
        // the views are changed.
        loadDisposable = ServiceManager.INS.getMideNixService()
                .fetchTagWorks(type, tag, pageSize, null)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<WorkList>() {
                    @Override
                    protected void onResponse(ServerResponse<WorkList> response) throws Exception {
                        if (response.getCode() == 0) {
                            RefreshNotifier.getInstance().post(RefreshNotifier.EVENT_TYPE_REFRESH_FINISH);
                            List<Work> works = response.getData().getWorks();
                            if (ValidationUtils.isNonEmptyCollection(works)) {
                                statusView.showContent();
                                adapter.setWorks(works);
                            } else {
                                statusView.showEmpty();
                            }
                        } else {
                            statusView.showEmpty();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        statusView.showEmpty();
                    }
                });
    }

    /**
     * Requests the page after the last loaded work, using that work's id as the cursor, so at
     * least one work must already be in the adapter. New works are appended and the grid is
     * redrawn.
     */
    @Override
    public void onLoadMore() {
        loadDisposable = ServiceManager.INS.getMideNixService()
                .fetchTagWorks(type, tag, pageSize, adapter.getWorks().get(adapter.getWorks().size() - 1).getWorkId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<WorkList>() {
                    @Override
                    protected void onResponse(ServerResponse<WorkList> response) throws Exception {
                        if (response.getCode() == 0) {
                            List<Work> works = response.getData().getWorks();
                            if (ValidationUtils.isNonEmptyCollection(works)) {
                                adapter.addWorks(works);
                                adapter.notifyDataSetChanged();
                                // A short page ends paging: with pageSize 20, a page of 9 works
                                // (fewer than 10) disables further loads, while a page of 12 keeps
                                // them enabled. An empty page also disables them, and a non-zero
                                // code or an error leaves paging as it was.
                                if (works.size() < pageSize / 2) {
                                    adapter.setEnabled(false);
                                }
                            } else {
                                adapter.setEnabled(false);
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Jumps to the first item without animation; recyclerView exists only after onCreateView.
     */
    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    /**
     * Puts the adapter back into a fresh state and fetches the first page again. The pending fetch
     * is disposed first so a late result cannot land after the list was cleared. Does nothing
     * before onCreateView has built the adapter.
     */
    private void refresh() {
        if (adapter != null) {
            adapter.clearWorks();
            adapter.notifyDataSetChanged();
            adapter.setEnabled(true);
            adapter.reset();
            if (loadDisposable != null) {
                loadDisposable.dispose();
            }
            loadWorks();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only the refresh event string triggers a reload; other payloads from RefreshNotifier are
        // ignored.
        if (arg instanceof String && arg.equals(RefreshNotifier.EVENT_TYPE_REFRESH)) {
            refresh();
        }
    }
}
