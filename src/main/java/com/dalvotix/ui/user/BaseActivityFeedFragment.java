/*
 * Shows a scrolling feed of activity items, each wrapping a work, and keeps it in step with
 * playback and app-wide events. onCreate builds the adapter, binds the media service (whose
 * listener refreshes rows on each playback change) and registers an EventNotifier observer that
 * patches items by work id, news id or artist id and then refreshes. Subclasses load pages and
 * feed them through loadGifts, mergeGiftData, replaceActivities or appendActivities and
 * onLoadComplete or onLoadError. Deleting runs confirm dialog, then server request, then a posted
 * TextEvent that the observer turns into item removal. onDestroy undoes the listener, the binding
 * and the observer in turn.
 */
package com.dalvotix.ui.user;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.Activity;
import com.dalvotix.bean.Comment;
import com.dalvotix.bean.CommentGift;
import com.dalvotix.bean.FollowingsWork;
import com.dalvotix.base.BaseFragment;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.common.OneTimeToken;
import com.dalvotix.common.event.EventNotifier;
import com.dalvotix.common.event.payload.CommentEvent;
import com.dalvotix.common.event.payload.ContentEvent;
import com.dalvotix.common.event.payload.CountedEvent;
import com.dalvotix.common.event.payload.FlaggedEvent;
import com.dalvotix.common.event.payload.GiftEvent;
import com.dalvotix.common.event.payload.SimpleEvent;
import com.dalvotix.common.event.payload.TextEvent;
import com.dalvotix.common.event.payload.TitledEvent;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.common.LoginProcedure;
import com.dalvotix.ui.common.GiftManager;
import com.dalvotix.ui.common.TopSpacingDecoration;
import com.dalvotix.ui.common.WorkActionHelper;
import com.dalvotix.ui.community.JoinPopupHelper;
import com.dalvotix.ui.community.TagWorkActivity;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.dalvotix.ui.user.adapter.ActivityAdapter;
import com.dalvotix.ui.user.adapter.BaseWorkAdapter;
import com.dalvotix.utils.DialogUtil;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.ConfirmDialog;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.HeaderFooterWrapperAdapter;
import com.dalvotix.view.ProgressDialog;
import com.dalvotix.view.gift.GiftBarData;
import com.dalvotix.view.photopicker.utils.ActivityStateUtils;
import com.dalvotix.view.player.IjkMediaService;
import com.dalvotix.view.player.IjkMediaServiceHelper;
import com.dalvotix.view.player.PoorNetworkDialog;
import com.midenix.songengine.utils.ValidationUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Subclasses supply the layout, page name, follow-button choice and the load/retry logic;
 * everything else, including event handling and playback wiring, is shared here.
 */
public abstract class BaseActivityFeedFragment extends BaseFragment {
    /**
     * Both views are looked up in onCreateView and stay null until then, so they must not be used
     * from onCreate.
     */
    public EasyStatusView statusView;
    public RecyclerView recyclerView;

    /**
     * Created in onCreate by setupAdapter and shared by the RecyclerView, the playback listener
     * and every event handler, so it exists before any of them can run.
     */
    public ActivityAdapter adapter;
    /**
     * Vertical pixels per onScrolled call above which Glide requests are paused: dy of 45 pauses
     * loading, dy of 10 resumes it.
     */
    public int scrollThreshold = 30;
    public boolean loading = false;
    /**
     * 无网络时弹出提示，而不是显示占满整个列表的无网络页面
     */
    public boolean toastOnNetworkError = false;

    private WorkActionHelper actionHelper;
    private Observer eventObserver;
    private IjkMediaService.PlayerBinder mediaBinder;
    private IjkMediaService.PlaybackListener playerListener;
    /**
     * Holds the work id of the last play started from this list; onPlayClicked sets it, onPrepared
     * consumes it, and onError and onCompletion reset it.
     */
    private OneTimeToken playTracker;
    /**
     * Kept so onDestroy can unbind the same connection it bound.
     */
    private ServiceConnection serviceConnection;
    /**
     * True only while a delete request is in flight; both result handlers clear it.
     */
    private boolean deleting = false;

    /**
     * A value above 0 is inflated; 0 or less falls back to the default list layout.
     */
    public abstract int getLayoutId();

    /**
     * Passed to the gift list so it knows which page opened it.
     */
    public abstract String getPageName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionHelper = new WorkActionHelper(getContext(), getActivity());
        playTracker = new OneTimeToken();
        setupAdapter();

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Until this callback arrives mediaBinder is null, and the adapter has no binder.
                mediaBinder = (IjkMediaService.PlayerBinder) service;

                // Apart from onPrepared and onPrepareTimeout, these callbacks only refresh the
                // list, so rows redraw whenever the player changes state.
                playerListener = new IjkMediaService.PlaybackListener() {
                    @Override
                    public void onStartRequested(IjkMediaService.PlayItem item) {

                    }

                    @Override
                    public void onProgress(IjkMediaService.PlayItem item) {

                    }

                    @Override
                    public void onStop(IjkMediaService.PlayItem item) {
                        notifyDataChanged();
                    }

                    @Override
                    public void onError(IjkMediaService.PlayItem item) {
                        // Clearing the token means a later prepare of the same work is not treated
                        // as started from this list until the user taps play again.
                        playTracker.reset();
                        notifyDataChanged();
                    }

                    @Override
                    public void onPrepared(IjkMediaService.PlayItem item) {
                        // Looks the work up in the adapter; the early return on a missing id skips
                        // the refresh at the end, since no row here shows that work.
                        String workId = item.workId;

                        if (ValidationUtils.isNonEmptyString(workId) && adapter != null) {
                            int index = adapter.indexOfWork(workId);

                            if (index < 0) {
                                return;
                            }

                            Activity activityItem = adapter.getItems().get(index);

                            // Only publish and transmit activities are acted on; other activity
                            // types at that index are left alone but still refreshed.
                            if ((activityItem.getType().equals(ActivityAdapter.publishType) || activityItem.getType().equals(ActivityAdapter.transmitType)) && actionHelper != null) {
                                FollowingsWork work = activityItem.getDetail().getWork();

                                // 只处理从本列表发起的播放，且每次只处理一次
                                if (playTracker.tryConsume(workId)) {
                                    actionHelper.playWork(work);
                                }
                            }
                        }

                        notifyDataChanged();
                    }

                    @Override
                    public void onCompletion(IjkMediaService.PlayItem item) {
                        playTracker.reset();
                        notifyDataChanged();
                    }

                    @Override
                    public void onPrepareStart(IjkMediaService.PlayItem item) {
                        notifyDataChanged();
                    }

                    @Override
                    public void onResume(IjkMediaService.PlayItem item) {
                        notifyDataChanged();
                    }

                    @Override
                    public void onPause(IjkMediaService.PlayItem item) {
                        notifyDataChanged();
                    }

                    @Override
                    public void onPrepareTimeout() {
                        // Prepare timeout is the one event that shows a dialog instead of
                        // refreshing.
                        PoorNetworkDialog.showPoorNetworkDialog(getActivity());
                    }
                };

                // The listener added here is removed in onDestroy before unbinding.
                mediaBinder.addListener(playerListener);
                adapter.setPlayerBinder(mediaBinder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };

        // Binding goes through the shared helper; the connection's callbacks fire later, not
        // during this call.
        IjkMediaServiceHelper.INS.bindService(getContext(), serviceConnection);

        observeEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLayoutId is called twice; a result of 0 or less picks the default layout.
        View view = inflater.inflate(getLayoutId() > 0 ? getLayoutId() : R.layout.worklist_default_layout, container, false);

        // Whatever layout is used must contain views with these two ids.
        statusView = (EasyStatusView) view.findViewById(R.id.esvlayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // Tapping either the error page or the no-network page retries the same way, through the
        // subclass's onRetry.
        statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
            @Override
            public void onErrorClick() {
                onRetry();
            }

            @Override
            public void onNoNetworkClick() {
                onRetry();
            }
        });

        // Attaches the adapter built in onCreate, so this depends on onCreate having run first.
        setupRecyclerView();
        return view;
    }

    /**
     * Dispatches each posted payload by class to one handler; the first matching instanceof branch
     * wins, and null or unknown payloads are ignored.
     */
    private void observeEvents() {
        eventObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (arg == null) {
                    return;
                }

                if (arg instanceof CommentEvent) {
                    CommentEvent commentEvent = (CommentEvent) arg;
                    // The event value is the work id; the comment object is converted before being
                    // stored.
                    addCommentToWork(commentEvent.getValue(), commentEvent.getComment());
                } else if (arg instanceof ContentEvent) {
                    ContentEvent contentEvent = (ContentEvent) arg;
                    // For ContentEvent the value is the work id and the extra is the id of the
                    // comment to drop.
                    removeCommentFromWork(contentEvent.getValue(), contentEvent.getExtra());
                } else if (arg instanceof CountedEvent) {
                    CountedEvent countedEvent = (CountedEvent) arg;
                    updateListenCount(countedEvent.getValue(), countedEvent.getCount());
                } else if (arg instanceof SimpleEvent) {
                    SimpleEvent simpleEvent = (SimpleEvent) arg;
                    // SimpleEvent carries only a work id, whose status is set back to 0.
                    resetWorkStatus(simpleEvent.getValue());
                } else if (arg instanceof TextEvent) {
                    TextEvent textEvent = (TextEvent) arg;
                    // TextEvent text is a news id, as posted by deleteActivity after a successful
                    // delete.
                    removeActivity(textEvent.getText());
                } else if (arg instanceof GiftEvent) {
                    GiftEvent giftEvent = (GiftEvent) arg;
                    addGiftToWork(giftEvent.getValue(), giftEvent.getGift());
                } else if (arg instanceof FlaggedEvent) {
                    // The label is an artist id; setFollowingState does not refresh, so the
                    // refresh is done right after it here.
                    setFollowingState(((FlaggedEvent) arg).getLabel(), ((FlaggedEvent) arg).isEnabled());

                    if (getRefreshHandler() != null) {
                        getRefreshHandler().notifyDataSetChanged();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else if (arg instanceof TitledEvent) {
                    // The extra is "increase" to add a favourite; any other string is treated as a
                    // removal.
                    updateWorkFavourite(((TitledEvent) arg).getValue(), ((TitledEvent) arg).getExtra());
                }
            }
        };

        EventNotifier.getInstance().addObserver(eventObserver);
    }

    /**
     * Linear scan returning the first index whose work id matches, or -1 for a null or empty list
     * or no match; workId must be non-null since equals is called on it.
     */
    public int indexOfWork(String workId, List<Activity> activities) {
        if (activities != null && activities.size() > 0) {
            for (int i = 0; i < activities.size(); i++) {
                FollowingsWork work = activities.get(i).getDetail().getWork();

                if (workId.equals(work.getWorkId())) {
                    return i;
                }
            }
        }

        return -1;
    }

    private void removeCommentFromWork(String workId, String commentId) {
        // Skips empty ids and works not shown in this feed, so events about other works cost
        // nothing.
        if (!ValidationUtils.isNonEmptyString(workId) || indexOfWork(workId, adapter.getItems()) <= -1) {
            return;
        }

        // The adapter removes the comment from that work's list; the refresh below makes the row
        // redraw.
        adapter.removeComment(workId, commentId);

        if (getRefreshHandler() != null) {
            getRefreshHandler().notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the event's Comment into the CommentsBean shape the adapter stores, with author
     * nickname and id, comment id and content.
     */
    private void addCommentToWork(String workId, Comment comment) {
        if (!ValidationUtils.isNonEmptyString(workId) || indexOfWork(workId, adapter.getItems()) <= -1) {
            return;
        }

        String commentId = comment.getCommentId();
        String content = comment.getContent();
        String repliedUserId = comment.getRepliedUserId();
        String repliedUserNickname = comment.getRepliedUserNickname();
        String repliedCommentID = comment.getRepliedCommentId();
        String userId = comment.getAuthorId();
        String userNickName = comment.getNickname();
        String imgHead = comment.getAvatar();

        CommentGift.DataBean.CommentsBean commentsBean = new CommentGift.DataBean.CommentsBean();

        CommentGift.DataBean.CommentsBean.AuthorBean authorBean = new CommentGift.DataBean.CommentsBean.AuthorBean();

        authorBean.setNickname(userNickName);
        authorBean.setUserId(userId);

        commentsBean.setAuthor(authorBean);
        commentsBean.setCommentId(commentId);
        commentsBean.setContent(content);

        // Reply fields are set only for replies; a plain comment gets no replied user at all.
        if (repliedCommentID != null && !repliedCommentID.isEmpty()) {
            commentsBean.setRepliedCommentId(repliedCommentID);

            CommentGift.DataBean.CommentsBean.RepliedUserBean repliedUserBean = new CommentGift.DataBean.CommentsBean.RepliedUserBean();

            repliedUserBean.setNickname(repliedUserNickname);
            repliedUserBean.setUserId(repliedUserId);

            commentsBean.setRepliedUser(repliedUserBean);
        }

        adapter.addComment(workId, commentsBean);

        if (getRefreshHandler() != null) {
            getRefreshHandler().notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateWorkFavourite(String workId, String type) {
        if (!ValidationUtils.isNonEmptyString(workId) || indexOfWork(workId, adapter.getItems()) <= -1) {
            return;
        }

        // Maps the type string to 1 for "increase" and 0 otherwise; type must be non-null, and the
        // current user may be null when logged out.
        adapter.updateFavourite(workId, type.equals("increase") ? 1 : 0, getCurrentUser());

        if (getRefreshHandler() != null) {
            getRefreshHandler().notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void addGiftToWork(String workId, GiftBarData gift) {
        if (!ValidationUtils.isNonEmptyString(workId) || indexOfWork(workId, adapter.getItems()) <= -1) {
            return;
        }

        // The gift is recorded against the current user, which is null when nobody is logged in.
        adapter.addGift(workId, getCurrentUser(), gift);

        if (getRefreshHandler() != null) {
            getRefreshHandler().notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates every item whose work belongs to this artist, not just the first, because one artist
     * can appear many times in the feed.
     */
    private void setFollowingState(String artistId, boolean isFollowing) {
        if (!ValidationUtils.isNonEmptyString(artistId)) {
            return;
        }

        List<Activity> data = adapter.getItems();

        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                // Each item is assumed to have a detail, a work and a user id, and the same for
                // friends below.
                if (data.get(i).getDetail().getWork().getUserId().equals(artistId)) {
                    data.get(i).getDetail().getFriends().setFollowing(isFollowing);
                }
            }
        }
    }

    /**
     * Sets status 0 on the first matching work only and does no refresh; the next redraw shows the
     * change.
     */
    private void resetWorkStatus(String workId) {
        if (workId == null || workId.isEmpty()) {
            return;
        }

        List<Activity> data = adapter.getItems();

        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                FollowingsWork followingsWork = data.get(i).getDetail().getWork();

                if (workId.equals(followingsWork.getWorkId())) {
                    followingsWork.setStatus(0);
                    break;
                }
            }
        }
    }

    /**
     * Keeps the count from going backwards: stored 10 with event 15 gives 15, stored 10 with event
     * 8 gives 11.
     */
    private void updateListenCount(String workId, int listenCount) {
        if (!ValidationUtils.isNonEmptyString(workId)) {
            return;
        }

        List<Activity> data = adapter.getItems();

        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                FollowingsWork followingsWork = data.get(i).getDetail().getWork();

                if (workId.equals(followingsWork.getWorkId())) {
                    int originalCount = followingsWork.getListenNum();

                    if (listenCount > originalCount) {
                        followingsWork.setListenNum(listenCount);
                    } else {
                        followingsWork.setListenNum(originalCount + 1);
                    }

                    if (getRefreshHandler() != null) {
                        getRefreshHandler().notifyDataSetChanged();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Removes the first item with this news id by position and refreshes; the loop stops there, so
     * duplicates would stay.
     */
    private void removeActivity(String newsId) {
        if (!ValidationUtils.isNonEmptyString(newsId)) {
            return;
        }

        List<Activity> data = adapter.getItems();

        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                Activity activity = data.get(i);

                if (newsId.equals(activity.getNewsId())) {
                    adapter.removeItem(i);

                    if (getRefreshHandler() != null) {
                        getRefreshHandler().notifyDataSetChanged();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Null whenever the session is logged out.
     */
    public User getCurrentUser() {
        return UserSession.getInstance().isLoggedIn() ? UserSession.getInstance().getUser() : null;
    }

    /**
     * Refreshes through the wrapper from getRefreshHandler when a subclass provides one, else
     * through the adapter; the base returns null, so by default it is the adapter.
     */
    public void notifyDataChanged() {
        if (getRefreshHandler() != null) {
            getRefreshHandler().notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Undoes onCreate's registrations so the service and the global notifier stop calling back
     * into a dead fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both are null if the service never connected, in which case there is no listener to
        // remove.
        if (mediaBinder != null && playerListener != null) {
            mediaBinder.removeListener(playerListener);
        }

        if (serviceConnection != null) {
            IjkMediaServiceHelper.INS.unbindService(getContext(), serviceConnection);
        }

        EventNotifier.getInstance().deleteObserver(eventObserver);
    }

    /**
     * Uses a vertical linear layout with top spacing, and hooks scrolling to both image loading
     * and paging.
     */
    public void setupRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        recyclerView.addItemDecoration(new TopSpacingDecoration(getContext()));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 快速滑动时暂停图片加载
                if (Math.abs(dy) > scrollThreshold) {
                    // getContext is null once the fragment is detached, so pausing is skipped
                    // then.
                    if (getContext() != null) {
                        Glide.with(getContext()).pauseRequests();
                    }
                } else {
                    resumeImageLoading();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Idle always resumes image loading, even if the last scroll delta was large.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resumeImageLoading();
                }

                // Loads more when the bottom edge is within 50 px of the end: range 2000, extent
                // 800, offset 1160 gives 2010 ≥ 2000. It runs on each state change near the end,
                // so onLoadMore can be called more than once for one gesture.
                if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() + 50 >= recyclerView.computeVerticalScrollRange()) {
                    onLoadMore();
                }
            }
        });
    }

    private void resumeImageLoading() {
        // Skips resuming when the fragment is not active, so Glide is not asked for a dead
        // context.
        if (!ActivityStateUtils.isFragmentActive(this)) {
            return;
        }

        Glide.with(getContext()).resumeRequests();
    }

    /**
     * Starts with an empty list; the context provider asks the fragment each time, so it follows
     * attach and detach.
     */
    public void setupAdapter() {
        adapter = new ActivityAdapter(getContext(), new ArrayList<Activity>());

        adapter.setContextProvider(new BaseWorkAdapter.ContextProvider() {
            @Override
            public Context getContext() {
                return BaseActivityFeedFragment.this.getContext();
            }
        });

        adapter.setListener(new BaseWorkAdapter.WorkActionListener() {
            @Override
            public void onItemClicked(FollowingsWork work) {
                Bundle bundle = new Bundle();
                // Detail screen gets the work id and the title the adapter shows for it.
                bundle.putString("workId", work.getWorkId());
                bundle.putString("musicName", adapter.getWorkTitle(work));
                ActivityNavigator.startActivity(getContext(), WorkDetailActivity.class, bundle);
            }

            @Override
            public void onPlayClicked(FollowingsWork work) {
                // With no context the network check is skipped and playback goes ahead.
                if (getContext() != null && !NetworkUtils.isNetworkAvailable(getContext())) {
                    NetworkDialogs.showNetworkAlert(getActivity());
                } else {
                    IjkMediaServiceHelper.INS.playWork(mediaBinder, work);
                    // The token is set after the request so the matching onPrepared runs
                    // actionHelper.playWork once.
                    playTracker.setToken(work.getWorkId());
                }
            }

            @Override
            public void onAvatarClicked(FollowingsWork work) {
                Bundle bundle = new Bundle();
                // Uses the owner id the adapter resolves for the work, which opens that user's
                // home page.
                bundle.putString("userId", adapter.getWorkOwnerId(work));
                ActivityNavigator.openUserHome(getContext(), bundle);
            }

            @Override
            public void onWorkTextClicked(FollowingsWork work, TextView workNameTextView) {
                JoinPopupHelper.showJoinPopup(getContext(), workNameTextView, work.getMusicId(), work.getChorusType(), adapter.getWorkTitle(work), work.getArtists(), work.getWorkId(), adapter.getWorkOwnerId(work), work.isNoAccompaniment());
            }

            @Override
            public void onCommentClicked(FollowingsWork work, CommentGift.DataBean.CommentsBean commentItem) {
                // Network is checked first, then login; a logged-out user is sent to the login
                // flow instead of the comment input.
                if (getContext() != null && !NetworkUtils.isNetworkAvailable(getContext())) {
                    NetworkDialogs.showNetworkAlert(getActivity());
                }
                else if (UserSession.getInstance().isLoggedIn()) {
                    if (actionHelper != null) {
                        actionHelper.showCommentInput(getContext(), getFragmentManager(), work.getWorkId(), commentItem);
                    }
                } else {
                    LoginProcedure.INS.requireLogin(getActivity(), null);
                }
            }

            @Override
            public void onFavouriteClicked(FollowingsWork work) {
                if (getContext() != null && !NetworkUtils.isNetworkAvailable(getContext())) {
                    NetworkDialogs.showNetworkAlert(getActivity());
                }
                else if (UserSession.getInstance().isLoggedIn()) {
                    if (actionHelper != null) {
                        actionHelper.toggleFavourite(getContext(), work);
                    }
                } else {
                    LoginProcedure.INS.requireLogin(getActivity(), null);
                }
            }

            @Override
            public void onGiftClicked(FollowingsWork work) {
                if (getContext() != null && !NetworkUtils.isNetworkAvailable(getContext())) {
                    NetworkDialogs.showNetworkAlert(getActivity());
                }
                else if (UserSession.getInstance().isLoggedIn()) {
                    // Needs an attached activity, since its class name is passed to the gift list.
                    GiftManager.getInstance().openGiftList(work.getWorkId(), getContext(), getActivity().getLocalClassName(), getPageName());
                } else {
                    LoginProcedure.INS.requireLogin(getActivity(), null);
                }
            }

            @Override
            public void onShareClicked(FollowingsWork work) {
                if (getContext() != null && !NetworkUtils.isNetworkAvailable(getContext())) {
                    NetworkDialogs.showNetworkAlert(getActivity());
                }
                else if (actionHelper != null) {
                    actionHelper.shareWork(getActivity(), getContext(), getFragmentManager(), work);
                }
            }

            @Override
            public void onLevelClicked(FollowingsWork work) {
                Bundle bundle = new Bundle();
                // Level screen is opened for the work's user id, with the avatar passed along.
                bundle.putString("userId", work.getUserId());
                bundle.putString("avatar", work.getAvatar());
                ActivityNavigator.startActivity(getContext(), SingerLevelActivity.class, bundle);
            }

            @Override
            public void onLinkClicked(String tag) {
                Bundle bundle = new Bundle();
                bundle.putString("tag", tag);
                ActivityNavigator.startActivity(getContext(), TagWorkActivity.class, bundle);
            }
        });

        adapter.setActivityActionListener(new ActivityAdapter.ActivityActionListener() {
            @Override
            public void onUserClick(User user) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", user.getId());
                ActivityNavigator.openUserHome(getContext(), bundle);
            }

            @Override
            public void onDeleteClick(Activity activity) {
                // Tapping an activity's delete icon asks for confirmation before deleting it.
                confirmDeleteActivity(activity);
            }
        });

        // Read once at adapter creation during onCreate, so a subclass's answer cannot depend on
        // its views.
        adapter.setShowFollowButton(shouldShowFollowButton());
    }

    /**
     * Deletes only after the user confirms; cancel just closes the dialog, and touches outside it
     * do not dismiss it.
     */
    private void confirmDeleteActivity(final Activity activity) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), getContext()
                .getString(R.string.sp_sure_delete_activity), "", "");
        confirmDialog.show();
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                confirmDialog.dismiss();
                deleteActivity(activity);
            }

            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setCanceledOnTouchOutside(false);
    }

    private void deleteActivity(final Activity activity) {
        // 防止重复提交删除请求
        if (deleting) {
            return;
        }

        // The result handlers dismiss the dialog whichever way the request ends.
        final ProgressDialog progressDialog = DialogUtil.showDialog(getContext(), getResources().getString(R.string.sp_delete));

        deleting = true;
        // The request runs on the io scheduler and results come back on the main thread, so the
        // dialog and the deleting flag are only touched there.
        ServiceManager.INS.getMideNixService().deleteNews(activity.getNewsId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<Object>() {
                    @Override
                    public void onResponse(ServerResponse<Object> response) throws Exception {
                        DialogUtil.dismissDialog(progressDialog);
                        deleting = false;

                        // Code 0 means success; the posted event reaches this fragment's observer
                        // and any other page showing the item. Other codes only close the dialog.
                        if (response.getCode() == 0) {
                            EventNotifier.getInstance().post(new TextEvent(activity.getNewsId()));
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable th) throws Exception {
                        deleting = false;
                        DialogUtil.dismissDialog(progressDialog);
                    }
                });
    }

    /**
     * Keeps the list order, which mergeGiftData relies on when matching results back by position.
     */
    public String[] getWorkIds(List<Activity> list) {
        List<String> workIds = new ArrayList<>();

        for (Activity item : list) {
            workIds.add(item.getDetail().getWork().getWorkId());
        }

        return workIds.toArray(new String[workIds.size()]);
    }

    /**
     * The callback runs on the main thread; a non-zero code and a thrown error both end in
     * onError, so callers handle one failure path.
     */
    public void loadGifts(String[] workIds, final GiftCallback callback) {
        ServiceManager.INS.getMideNixService().getCommentsGifts(workIds).
                subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ServerResponseConsumer<CommentGift>() {
                    @Override
                    public void onResponse(ServerResponse<CommentGift> response) throws Exception {
                        if (response.getCode() == 0) {
                            callback.onSuccess(response.getData().getData());
                        } else {
                            callback.onError();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable th) throws Exception {
                        callback.onError();
                    }
                });
    }

    /**
     * data must have at least as many entries as activities, or get throws: activities A,B with
     * data A',C' merges A and skips B.
     */
    public void mergeGiftData(List<Activity> activities, ArrayList<CommentGift.DataBean> data) {
        int i = 0;
        // 按位置对应，作品ID一致时才合并
        for (Activity item : activities) {
            CommentGift.DataBean c = data.get(i++);

            FollowingsWork work = item.getDetail().getWork();

            if (work.getWorkId().equals(c.getWorkId())) {
                work.setGifts(c.getGifts());
                work.setComments(c.getComments());
                work.setIsFavourite(c.isIsFavourite());
            }
        }
    }

    /**
     * Replaces all items and refreshes the inner adapter directly, not through getRefreshHandler.
     */
    public void replaceActivities(List<Activity> activities) {
        adapter.setItems(activities);
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends a page and refreshes the inner adapter directly.
     */
    public void appendActivities(List<Activity> activities) {
        adapter.addItems(activities);
        adapter.notifyDataSetChanged();
    }

    /**
     * With items present and a connection this shows nothing; an empty successful load leaves the
     * status view unchanged.
     */
    public void onLoadComplete() {
        updateEmptyState(false, "");
    }

    /**
     * The message is shown on the error view only when the list is empty.
     */
    public void onLoadError(String msg) {
        updateEmptyState(true, msg);
    }

    /**
     * Empty list and offline shows the toast or the no-network page per toastOnNetworkError; empty
     * list online with an error shows the error page; a non-empty list offline always alerts,
     * whatever the flag.
     */
    public void updateEmptyState(boolean isError, String msg) {
        // Returns when detached, since the network check and dialogs need an activity.
        if (getActivity() == null) {
            return;
        }

        if (adapter.getItemCount() <= 0) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                if (toastOnNetworkError) {
                    NetworkDialogs.showNetworkAlert(getActivity());
                } else {
                    statusView.showNoNetwork();
                }
            } else if (isError) {
                statusView.showError();
                if (ValidationUtils.isNonEmptyString(msg)) {
                    // The error text is replaced only when a message is given; otherwise the error
                    // view keeps its default text.
                    TextView content = (TextView) statusView.getErrorView().findViewById(R.id.id_content);
                    if (content != null) {
                        content.setText(msg);
                    }
                }
            }
        } else {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                NetworkDialogs.showNetworkAlert(getActivity());
            }
        }
    }

    /**
     * Subclasses that wrap the adapter return the wrapper here so refreshes reach it; the base has
     * none.
     */
    public HeaderFooterWrapperAdapter getRefreshHandler() {
        return null;
    }

    /**
     * Called from the scroll listener near the end of the list, possibly several times in a row.
     */
    public abstract void onLoadMore();

    /**
     * Called when the user taps the error or no-network page.
     */
    public abstract void onRetry();

    /**
     * Read once in setupAdapter during onCreate.
     */
    public abstract boolean shouldShowFollowButton();

    /**
     * Result of loadGifts, delivered on the main thread; exactly one method is called per request.
     */
    public interface GiftCallback {
        void onSuccess(ArrayList<CommentGift.DataBean> data);

        void onError();
    }
}
