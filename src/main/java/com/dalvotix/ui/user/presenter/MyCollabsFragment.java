/*
 * Shows a user's collab works in a paged RecyclerView, with an EasyStatusView covering the
 * loading, empty, error and no-network states. When userId is the signed-in user, the adapter is
 * built from CollabWorkCache's list and new pages are added to the cache; for anyone else they go
 * into the adapter's own list. loadMore fetches the next page, using the last work's id as cursor,
 * and the loading and noMoreData flags stop overlapping or pointless requests. A
 * RequestFinishNotifier observer reloads the first page on a refresh event, and the loads post an
 * invites-finish event when they end.
 */
package com.dalvotix.ui.user.presenter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseFragment;
import com.dalvotix.bean.CollabsData;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.common.event.RequestFinishNotifier;
import com.dalvotix.constants.LogEventConst;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.session.CollabWorkCache;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.dalvotix.ui.song.SongNavigator;
import com.dalvotix.ui.user.CollabInviteActivity;
import com.dalvotix.ui.user.adapter.CollabsAdapter;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.HeaderFooterWrapperAdapter;
import com.dalvotix.view.photopicker.utils.ActivityStateUtils;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class MyCollabsFragment extends BaseFragment {
    private EasyStatusView statusView;
    private RecyclerView collabsList;
    private User user;
    private CollabsAdapter collabsAdapter;
    private HeaderFooterWrapperAdapter loadMoreAdapter;
    private String userId;//用户自己或他人
    private io.reactivex.disposables.Disposable requestDisposable;
    /**
     * Scroll distance in pixels per onScrolled call above which Glide requests are paused; for
     * example dy of -45 pauses and dy of 10 resumes.
     */
    public int scrollThreshold = 30;
    /**
     * True from the moment loadMore sends a request until its response or error arrives; loadMore
     * and loadCollabs both return early while it is set.
     */
    private boolean loading = false;
    /**
     * Set once a later page comes back empty; loadMore then stops requesting until loadCollabs
     * resets it.
     */
    private boolean noMoreData = false;
    private Observer workObserver;
    /**
     * Set after the first response with code 0; updateStatus uses it to choose a toast over the
     * full-page network error.
     */
    private boolean hasLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a "userId" argument the field stays null, and loadMore then returns without
        // requesting anything.
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getString("userId");
        }
        boolean self = isSelf();
        // The own profile starts from the works already held in CollabWorkCache, so the list can
        // show before any request completes.
        if (self) {
            ArrayList<CollabsData.CollabWork> works = CollabWorkCache.getInstance()
                                                                     .getWorks();
            collabsAdapter = new CollabsAdapter(getContext(), works, self);
            // The chorus-start count comes from the session user and is skipped when nobody is
            // signed in; setChorusStart can update it later.
            if (UserSession.getInstance()
                           .getUser() != null) {
                collabsAdapter.setCount(UserSession.getInstance()
                                                   .getUser()
                                                   .getWorkChorusStart());
            }
        } else {
            // Other users start with an empty list, and their pages are added straight to the
            // adapter.
            ArrayList<CollabsData.CollabWork> works = new ArrayList<>();
            collabsAdapter = new CollabsAdapter(getContext(), works, self);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while a request is in flight, because its callbacks set the status view
        // themselves.
        if (!loading) {
            if (noMoreData && collabsAdapter.getWorks()
                                            .size() == 0) {
                statusView.showEmpty();
            } else {
                if (collabsAdapter.getWorks()
                                  .size() > 0) {
                    statusView.showContent();
                    // Redraws through the wrapper so works added while the fragment was paused
                    // become visible.
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops the pending page callback from touching the views of a destroyed
        // fragment.
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
        if (workObserver != null) {
            // The notifier is a singleton, so the observer must be removed or it keeps a reference
            // to this fragment.
            RequestFinishNotifier.getInstance()
                                 .deleteObserver(workObserver);
        }
    }

    private boolean isSelf() {
        // True only when userId matches the session's current user; a null userId is passed on
        // unchanged.
        if (UserSession.getInstance()
                       .isCurrentUser(userId)) {
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_collabs_fragment, container, false);
        statusView = (EasyStatusView) view.findViewById(R.id.esvlayout);
        collabsList = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Retry and refresh both call loadMore, which does nothing while loading or once
        // noMoreData is set.
        statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
            @Override
            public void onRetry() {
                loadMore();
            }

            @Override
            public void onRefresh() {
                loadMore();
            }
        });
        // The listener and adapters must exist before loadMore, which uses loadMoreAdapter to show
        // the footer when works are already listed.
        setupScrollListener();
        initAdapter();
        loadMore();

        // onCreateView can run again for the same fragment, so any earlier observer is removed to
        // avoid duplicate reloads.
        if (workObserver != null) {
            RequestFinishNotifier.getInstance().deleteObserver(workObserver);
        }
        workObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // Reacts only to the String event EVENT_TYPE_REFRESH, and only on the user's own
                // profile, where it refreshes the cached list.
                if(data instanceof String){
                    if(data.equals(RequestFinishNotifier.EVENT_TYPE_REFRESH)){
                        if(isSelf()){
                            loadCollabs();
                        }
                    }
                }
            }
        };
        RequestFinishNotifier.getInstance().addObserver(workObserver);

        return view;
    }

    public void setChorusStart(int count) {
        // loadMoreAdapter is created in initAdapter, so this expects onCreateView to have run.
        if (collabsAdapter != null) {
            collabsAdapter.setCount(count);
            loadMoreAdapter.notifyDataSetChanged();
        }
    }

    private void setupScrollListener() {
        collabsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // pause image loading while scrolling fast
                if (Math.abs(dy) > scrollThreshold) {
                    // Fast flings pause image loading; a slower scroll or the idle state resumes
                    // it.
                    Glide.with(getContext()).pauseRequests();
                } else {
                    resumeImageLoading();
                }
                // canScrollVertically(1) is false at the bottom edge, so every scroll there calls
                // loadMore, and the flags filter out the repeat calls.
                if (!recyclerView.canScrollVertically(1)) {
                    loadMore();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Resumes on idle as well, because a fling can end on a last event whose dy is
                // above the threshold.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resumeImageLoading();
                }
            }
        });
    }

    private void resumeImageLoading() {
        // Returns early when ActivityStateUtils.isActive reports the fragment as not active, so
        // Glide is not called for it.
        if (!ActivityStateUtils.isActive(this)) {
            return;
        }
        Glide.with(getContext()).resumeRequests();
    }

    private void initAdapter() {
        collabsList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The wrapper owns the loading footer, so list changes are reported to loadMoreAdapter and
        // not to collabsAdapter.
        loadMoreAdapter = new HeaderFooterWrapperAdapter<> (collabsAdapter, getContext());

        collabsList.setAdapter(loadMoreAdapter);
        collabsAdapter.setListener(new CollabsAdapter.CollabListener() {
            @Override
            public void onJoinClick(CollabsData.CollabWork work) {
                // On the own profile the chorus is opened for the session user id; otherwise the
                // user given to setUser is used.
                if (isSelf()) {
                    SongNavigator.openChorus(getContext(), work.getMusicId(), work.getMusicName(),
                            work.getArtists(), work.getWorkId() ,UserSession.getInstance()
                                    .getUserId());
                } else {
                    // When setUser was never called for another user, no chorus opens, but both
                    // analytics events below are still logged.
                    if (user != null) {
                        SongNavigator.openChorus(getContext(), work.getMusicId(), work.getMusicName(),
                                work.getArtists(), work.getWorkId(), user.getId());
                    }
                }

                AnalyticsTracker.logStringEvent("join_touch", LogEventConst.JoinLocation.locatioin.name(),
                        LogEventConst.JoinLocation.Tag.invitesList.tagName);
                AnalyticsTracker.logEvent("sing_total_touch");
            }

            @Override
            public void onInviteClick(CollabsData.CollabWork work) {
                Bundle bundle = new Bundle();
                // Stamps the signed-in user's id onto the listed work object itself before it is
                // serialized for the invite screen.
                if (UserSession.getInstance()
                               .getUser() != null && ValidationUtils.isNonEmptyString(UserSession.getInstance()
                                                                                                 .getUser()
                                                                                                 .getId())) {
                    work.setUserId(UserSession.getInstance()
                                              .getUser()
                                              .getId());
                }
                bundle.putSerializable("work", work);
                ActivityNavigator.startActivity(getContext(), CollabInviteActivity.class, bundle);
            }

            @Override
            public void onWorkClick(CollabsData.CollabWork work) {
                Bundle bundle = new Bundle();
                // The detail screen gets only the work id, not the serialized work.
                bundle.putString("workId", work.getWorkId());
               ActivityNavigator
                        .startActivity(getActivity(), WorkDetailActivity.class, bundle);
            }
        });
    }

    public void setUser(User user) {
        this.user = user;
    }

    private void loadCollabs(){
        // Skipped while loadMore is in flight; it does not set loading itself.
        if(loading) return;
        // The null cursor asks for the first page again, which replaces the current list instead
        // of extending it.
        ServiceManager.INS.getMideNixService().fetchCollabs(userId, null).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<CollabsData>() {
                    @Override
                    public void onResponse(ServerResponse<CollabsData> response) throws Exception {
                        statusView.showContent();
                        if (response.getCode() == 0) {
                            // An empty result, or another user's profile, leaves the list as it
                            // is; only a non-empty own-profile result replaces the cache.
                            if (response.getData().getWorks().size()>0){
                                if (isSelf()) {
                                    // Resetting noMoreData lets paging go on from the fresh first
                                    // page.
                                    noMoreData = false;
                                    CollabWorkCache.getInstance().clear();
                                    CollabWorkCache.getInstance().addWorks(response.getData().getWorks());
                                    loadMoreAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        // Posted on success and on error alike, so observers always learn that the
                        // request ended.
                        RequestFinishNotifier.getInstance()
                                .post(RequestFinishNotifier.EVENT_TYPE_INVITES_FINISH_REQUEST);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        RequestFinishNotifier.getInstance()
                                .post(RequestFinishNotifier.EVENT_TYPE_INVITES_FINISH_REQUEST);
                    }
                });

    }

    private void loadMore() {
        // The offline error page is shown at once only for another user with nothing listed; the
        // own profile goes on to the request.
        if (!NetworkUtils.isNetworkAvailable(getContext()) && !(isSelf()) && collabsAdapter.getItemCount() <= 0) {
            statusView.showNetworkError();
            return;
        }
        if(userId == null){
            return;
        }
        // Together with the loading flag, this keeps scroll events at the bottom from sending
        // duplicate or useless requests.
        if (loading || noMoreData) {
            return;
        }

        // Set before subscribing, and cleared first thing in both callbacks.
        loading = true;
        String cursor = "";
        if (collabsAdapter.getWorks()
                          .size() > 0) {
            loadMoreAdapter.setRefreshFooter(new com.lcodecore.tkrefreshlayout.footer.LoadingView(getContext()));
            // The cursor is the getId() of the last listed work: with works [a, b, c] the request
            // asks for the page after c; an empty list sends "" for the first page.
            cursor = collabsAdapter.getWorks()
                                   .get(collabsAdapter.getWorks()
                                                      .size() - 1)
                                   .getId();
        } else {
            // The full-page loading view is used only for the first page; later pages show the
            // footer instead.
            statusView.showLoading();
        }
        requestDisposable = ServiceManager.INS.getMideNixService()
                                              .fetchCollabs(userId, cursor)
                                              .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                              .subscribe(new ServerResponseConsumer<CollabsData>() {
                                                  @Override
                                                  public void onResponse(ServerResponse<CollabsData> response) throws Exception {
                                                      // Cleared before anything else so a later scroll can
                                                      // request again, whatever the response holds.
                                                      loading = false;
                                                      statusView.showContent();
                                                      // The list size is checked before this response is
                                                      // applied, so the event is posted only for a
                                                      // first-page request.
                                                      if (collabsAdapter.getWorks()
                                                                        .size() == 0) {
                                                          RequestFinishNotifier.getInstance()
                                                                               .post(RequestFinishNotifier.EVENT_TYPE_INVITES_FINISH_REQUEST);
                                                      }
                                                      if (response.getCode() == 0) {
                                                          if (response.getData()
                                                                      .getWorks()
                                                                      .size() == 0) {
                                                              // An empty first page shows the empty view; an empty
                                                              // later page marks the end and removes the loading
                                                              // footer.
                                                              if (collabsAdapter.getWorks()
                                                                                .size() == 0) {
                                                                  statusView.showEmpty();
                                                              } else {
                                                                  noMoreData = true;
                                                                  loadMoreAdapter.setRefreshFooter(null);
                                                              }
                                                          } else {
                                                              // Pages follow the same split as onCreate: the cache
                                                              // for the own profile, the adapter's list for anyone
                                                              // else.
                                                              if (isSelf()) {
                                                                  CollabWorkCache.getInstance()
                                                                                 .addWorks(response.getData()
                                                                                                   .getWorks());
                                                              } else {
                                                                  collabsAdapter.addWorks(response.getData()
                                                                                                  .getWorks());
                                                              }
                                                              loadMoreAdapter.notifyDataSetChanged();
                                                          }
                                                          // Only code 0 counts as loaded; any other code is
                                                          // handled as an error by updateStatus(true).
                                                          hasLoaded = true;
                                                          updateStatus(false);
                                                      } else {
                                                          updateStatus(true);
                                                      }
                                                  }
                                              }, new ErrorConsumer() {
                                                  @Override
                                                  public void handleError(Throwable throwable) throws Exception {
                                                      // Mirrors the response path: clear the flag, drop
                                                      // the loading view, then let updateStatus pick the
                                                      // error display.
                                                      loading = false;
                                                      statusView.showContent();
                                                      updateStatus(true);
                                                      if (collabsAdapter.getWorks()
                                                                        .size() == 0) {
                                                          RequestFinishNotifier.getInstance()
                                                                               .post(RequestFinishNotifier.EVENT_TYPE_INVITES_FINISH_REQUEST);
                                                      }
                                                  }
                                              });
    }

    public void updateStatus(boolean hasError) {
        //有错误的情况下，在页面上显示对应的错误
        if(collabsAdapter == null) return;
        // Counts collabsAdapter items, not the wrapper's, so the footer does not count as content.
        if (collabsAdapter.getItemCount() <= 0) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                // Once a page has loaded, a lost connection gets a toast instead of covering the
                // screen.
                if (hasLoaded) {
                    NetworkDialogs.showNetworkToast(getContext());
                } else {
                    statusView.showNetworkError();
                }
            } else if (hasError) {
                statusView.showError();
            }
        } else {
            // With works listed, an offline state only raises a toast, and a server error shows
            // nothing.
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                NetworkDialogs.showNetworkToast(getContext());
            }
        }
    }
}
