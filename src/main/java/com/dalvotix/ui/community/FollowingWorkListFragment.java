/*
 * Abstract fragment that shows a list of works in a RecyclerView and keeps that list in step with
 * the media player and with app-wide events. onCreate builds the adapter, binds the media service
 * and registers an observer on the shared EventNotifier. When the service connects, a playback
 * listener is attached that redraws the list on most player state changes. onDestroy undoes all
 * three registrations. Item actions from the adapter go to navigation, the work action helper, the
 * gift list or login, depending on network and session state. Subclasses supply the layout, source
 * name, refresh and paging, and fill the list through the loading and merging helpers.
 */
package com.dalvotix.ui.community;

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
import com.dalvotix.base.BaseFragment;
import com.dalvotix.bean.Comment;
import com.dalvotix.bean.CommentGift;
import com.dalvotix.bean.FollowingsWork;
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
import com.dalvotix.common.event.payload.TitledEvent;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.common.GiftManager;
import com.dalvotix.ui.common.LoginProcedure;
import com.dalvotix.ui.common.TopSpacingDecoration;
import com.dalvotix.ui.common.WorkActionHelper;
import com.dalvotix.ui.community.adapter.FollowingWorkAdapter;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.dalvotix.ui.user.SingerLevelActivity;
import com.dalvotix.ui.user.adapter.BaseWorkAdapter;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.gift.GiftBarData;
import com.dalvotix.view.photopicker.utils.ActivityStateUtils;
import com.dalvotix.view.player.IjkMediaService;
import com.dalvotix.view.player.IjkMediaServiceHelper;
import com.dalvotix.view.player.PoorNetworkDialog;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class FollowingWorkListFragment extends BaseFragment {

    public RecyclerView recyclerView;

    public FollowingWorkAdapter adapter;

    public EasyStatusView statusView;

    /**
     * Vertical scroll distance per onScrolled call, in pixels, above which Glide requests are
     * paused; at or below it they resume.
     */
    public int scrollThreshold = 30; //滚动的最小速度

    public boolean isRefreshing = false;

    /**
     * When true, an empty list while offline is reported with a toast instead of the no-network
     * status view.
     */
    public boolean toastOnNetworkError = false;

    /**
     * Kept in a field so onDestroy can pass the same instance to deleteObserver.
     */
    private Observer dataObserver;

    /**
     * Stays null until onServiceConnected runs, which can be after onCreate returns.
     */
    private IjkMediaService.PlayerBinder mediaBinder;

    private IjkMediaService.PlaybackListener playerListener;

    private ServiceConnection serviceConnection;

    /**
     * Set to a work id in onPlayClicked, checked in onPrepared, and reset in onCompletion and
     * onError.
     */
    private OneTimeToken playCountTracker;

    /**
     * Created in onCreate and shared by the play, comment, favourite and share handlers.
     */
    private WorkActionHelper actionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionHelper = new WorkActionHelper(getContext(), getActivity());
        playCountTracker = new OneTimeToken();
        // Must run before the service is bound, because onServiceConnected calls
        // adapter.setPlayerBinder on this adapter.
        initAdapter();
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is cast to the service's own PlayerBinder type, so the service must
                // return that type from onBind.
                mediaBinder = (IjkMediaService.PlayerBinder) service;
                playerListener = new IjkMediaService.PlaybackListener() {
                    @Override
                    public void onPrepareStart(IjkMediaService.PlayItem playItem) {
                        refreshAdapter();
                    }

                    @Override
                    public void onPrepared(IjkMediaService.PlayItem playItem) {
                        final String workId = playItem.workId;
                        // A play is reported through actionHelper.playWork only when the prepared
                        // item belongs to this list and tryConsume accepts its id.
                        if (ValidationUtils.isNonEmptyString(workId) && adapter != null) {
                            int index = adapter.indexOfWork(workId);
                            // A work that is not in this list returns early, so the refresh at the
                            // end of this method is skipped for it.
                            if (index < 0) {
                                return;
                            }
                            final FollowingsWork work = adapter.getItems().get(index);
                            if (actionHelper != null && playCountTracker.tryConsume(workId)) {
                                actionHelper.playWork(work);
                            }
                        }
                        refreshAdapter();
                    }

                    @Override
                    public void onStartRequested(IjkMediaService.PlayItem playItem) {

                    }

                    @Override
                    public void onPause(IjkMediaService.PlayItem playItem) {
                        refreshAdapter();
                    }

                    @Override
                    public void onResume(IjkMediaService.PlayItem playItem) {
                        refreshAdapter();
                    }

                    @Override
                    public void onCompletion(IjkMediaService.PlayItem playItem) {
                        refreshAdapter();
                        playCountTracker.reset();
                    }

                    @Override
                    public void onError(IjkMediaService.PlayItem playItem) {
                        refreshAdapter();
                        playCountTracker.reset();
                    }

                    @Override
                    public void onStop(IjkMediaService.PlayItem playItem) {
                        refreshAdapter();
                    }

                    @Override
                    public void onProgress(IjkMediaService.PlayItem playItem) {

                    }

                    @Override
                    public void onPrepareTimeout() {
                        PoorNetworkDialog.showPoorNetworkDialog(getActivity());
                    }
                };
                // Removed in onDestroy(). That removal happens only if this connection callback has run.
                mediaBinder.addListener(playerListener);
                // The listener is attached before the adapter gets the binder.
                adapter.setPlayerBinder(mediaBinder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // The same serviceConnection instance is kept so onDestroy() can unbind it.
        IjkMediaServiceHelper.INS.bindService(getContext(), serviceConnection);
        // Registered last, after the adapter exists, because every event branch reads
        // adapter.getItems().
        registerDataObserver();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A subclass returning 0 or a negative id gets the default layout. The chosen layout must
        // contain R.id.esvlayout and R.id.recyclerView, which are cast and used without a null
        // check.
        View contentView = inflater.inflate(getListLayoutId() > 0 ? getListLayoutId() : R.layout.worklist_default_layout, container, false);
        statusView = (EasyStatusView) contentView.findViewById(R.id.esvlayout);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        // Tapping either the error view or the no-network view retries through the subclass's
        // onRefresh.
        statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
            @Override
            public void onErrorViewClick() {
                onRefresh();
            }

            @Override
            public void onNoNetworkViewClick() {
                onRefresh();
            }
        });
        // Runs after both views are found, since it configures recyclerView.
        initRecyclerView();
        return contentView;
    }

    /**
     * Maps each event payload type to one list update, checked in order. The first matching branch
     * wins, and null or unknown payloads are ignored.
     */
    private void registerDataObserver() {
        dataObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (arg == null) {
                    return;
                }
                if (arg instanceof CommentEvent) {
                    CommentEvent commentEvent = (CommentEvent) arg;
                    // For CommentEvent, getValue is the work id and getComment is the new comment.
                    addComment(commentEvent.getValue(), commentEvent.getComment());
                } else if (arg instanceof ContentEvent) {
                    ContentEvent contentEvent = (ContentEvent) arg;
                    // For ContentEvent, getValue is the work id and getExtra is the id of the
                    // comment to remove.
                    removeComment(contentEvent.getValue(), contentEvent.getExtra());
                } else if (arg instanceof CountedEvent) {
                    CountedEvent countedEvent = (CountedEvent) arg;
                    // For CountedEvent, the count is the listen number; updateListenNum decides
                    // whether to use it.
                    updateListenNum(countedEvent.getValue(), countedEvent.getCount());
                } else if (arg instanceof SimpleEvent) {
                    SimpleEvent simpleEvent = (SimpleEvent) arg;
                    // For SimpleEvent, the work with that id is removed from the list.
                    removeWork(simpleEvent.getValue());
                } else if (arg instanceof GiftEvent) {
                    GiftEvent giftEvent = (GiftEvent) arg;
                    addGift(giftEvent.getValue(), giftEvent.getGift());
                } else if (arg instanceof FlaggedEvent) {
                    // updateFollowing does not refresh the adapter itself, so
                    // adapter.notifyDataSetChanged() is called here.
                    updateFollowing(((FlaggedEvent) arg).getLabel(), ((FlaggedEvent) arg).isEnabled());
                    adapter.notifyDataSetChanged();
                } else if (arg instanceof TitledEvent) {
                    // An extra of "increase" becomes 1 in updateFavourite; any other value becomes
                    // 0.
                    updateFavourite(((TitledEvent) arg).getValue(), ((TitledEvent) arg).getExtra());
                }

            }
        };
        EventNotifier.getInstance().addObserver(dataObserver);
    }

    /**
     * Linear scan that returns the first position whose work id equals workId. It returns -1 for a
     * null list, an empty list or no match. workId must be non-null because equals is called on
     * it.
     */
    public int indexOfWork(String workId, List<FollowingsWork> works) {
        if (works != null && works.size() > 0) {
            for (int i = 0; i < works.size(); i++) {
                if (workId.equals(works.get(i).getWorkId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Acts only when the work is in the current list. The adapter removes the comment by the two
     * ids, and then the whole list is redrawn.
     */
    private void removeComment(String workId, String commentId) {
        if (ValidationUtils.isNonEmptyString(workId)) {
            if (indexOfWork(workId, adapter.getItems()) > -1) {
                adapter.removeComment(workId, commentId);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Copies the event's Comment into the adapter's CommentsBean shape: author, id and content
     * always, and the reply fields only when it is a reply. Works that are not in the list are
     * ignored.
     */
    private void addComment(String workId, Comment comment) {
        if (ValidationUtils.isNonEmptyString(workId)) {
            if (indexOfWork(workId, adapter.getItems()) > -1) {
                String commentId = comment.getCommentId();
                String content = comment.getContent();
                String repliedUserId = comment.getRepliedUserId();
                String repliedUserNickname = comment.getRepliedUserNickname();
                String repliedCommentId = comment.getRepliedCommentId();
                String authorId = comment.getAuthorId();
                String nickname = comment.getNickname();
                comment.getAvatar();
                CommentGift.DataBean.CommentsBean item = new CommentGift.DataBean.CommentsBean();
                CommentGift.DataBean.CommentsBean.AuthorBean author = new CommentGift.DataBean.CommentsBean.AuthorBean();
                author.setNickname(nickname);
                author.setUserId(authorId);
                item.setAuthor(author);
                item.setCommentId(commentId);
                item.setContent(content);
                // A comment with a null or empty repliedCommentId is treated as top-level, so it
                // gets no replied user.
                if (repliedCommentId != null && !repliedCommentId.isEmpty()) {
                    item.setRepliedCommentId(repliedCommentId);
                    CommentGift.DataBean.CommentsBean.RepliedUserBean replyAuthor = new CommentGift.DataBean.CommentsBean.RepliedUserBean();
                    replyAuthor.setNickname(repliedUserNickname);
                    replyAuthor.setUserId(repliedUserId);
                    item.setRepliedUser(replyAuthor);
                }
                adapter.addComment(workId, item);
                adapter.notifyDataSetChanged();
            }
        }

    }

    private void updateFavourite(String workId, String status) {
        if (ValidationUtils.isNonEmptyString(workId)) {
            if (indexOfWork(workId, adapter.getItems()) > -1) {
                // status must be non-null. getCurrentUser() is null when logged out.
                adapter.updateFavourite(workId, status.equals("increase") ? 1 : 0, getCurrentUser());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The gift is added through the adapter together with the current user, and then the list is
     * redrawn.
     */
    private void addGift(String workId, GiftBarData giftBarData) {
        if (ValidationUtils.isNonEmptyString(workId)) {
            if (indexOfWork(workId, adapter.getItems()) > -1) {
                adapter.addGift(workId, getCurrentUser(), giftBarData);
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Unlike the other updaters, this loop does not stop at the first match. Every work whose
     * userId matches gets its author's following flag set.
     */
    private void updateFollowing(String userId, boolean follow) {
        if (!ValidationUtils.isNonEmptyString(userId)) {
            return;
        }
        List<FollowingsWork> datas = adapter.getItems();
        if (datas == null || datas.size() <= 0) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getUserId().equals(userId)) {
                datas.get(i).getAuthor().setFollowing(follow);
            }
        }
    }

    /**
     * Updates only the first work with that id, then redraws and stops.
     */
    private void updateListenNum(String workId, int listenNum) {
        if (!ValidationUtils.isNonEmptyString(workId)) {
            return;
        }
        List<FollowingsWork> datas = adapter.getItems();
        if (datas == null || datas.size() <= 0) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            if (workId.equals(datas.get(i).getWorkId())) {
                //执行更新
                int num = datas.get(i).getListenNum();
                //判断后台传回来的值
                datas.get(i).setListenNum(listenNum <= num ? (num + 1) : listenNum);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Removes only the first work with that id. No notifyDataSetChanged is called here, unlike the
     * other updaters.
     */
    private void removeWork(String workId) {
        if (workId == null || workId.isEmpty()) {
            return;
        }
        List<FollowingsWork> datas = adapter.getItems();
        if (datas != null && datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                if (workId.equals(datas.get(i).getWorkId())) {
                    adapter.removeItem(i);
                    return;
                }
            }
        }
    }

    /**
     * Passes hasMessage false, so on an empty list with network available nothing changes; only
     * the offline branches can show anything.
     */
    public void showEmptyStatus() {
        updateStatusView(false, "");
    }

    public void showErrorMessage(String message) {
        updateStatusView(true, message);
    }

    /*显示状态 暂时网络异常文字显示*/
    public void updateStatusView(boolean hasMessage, String message) {
        // With adapter.getItemCount() at 0 or below: offline shows a toast if
        // toastOnNetworkError, else the no-network view; online with hasMessage shows the error
        // view, with message text only when it is non-empty; online without a message changes
        // nothing. With items present, only the offline toast can appear.
        if (getActivity() == null) {
            return;
        }

        if (adapter.getItemCount() <= 0) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                if (toastOnNetworkError) {
                    //网络不给力，吐司提示
                    NetworkDialogs.showNetworkToast(getContext());
                } else {
                    //有状态图 但是网络不存在
                    statusView.showNoNetwork();
                }
            } else if (hasMessage) {
                statusView.showError();
                if (ValidationUtils.isNonEmptyString(message)) {
                    // The message goes into R.id.id_content inside the error view. If that view
                    // has no such child, the default error text stays.
                    TextView textView = (TextView) (statusView.getErrorView().findViewById(R.id.id_content));
                    if (textView != null) {
                        textView.setText(message);
                    }
                }

            }
        } else {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                //网络不给力，吐司提示
                NetworkDialogs.showNetworkToast(getContext());
            }
        }
    }

    /**
     * Called from every player callback that changes play state, so item views can reflect the
     * current player state.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the player listener, unbinds the service, then drops the event observer registered
     * in onCreate(Bundle).
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaBinder != null && playerListener != null) {
            mediaBinder.removeListener(playerListener);
        }
        if (serviceConnection != null) {
            IjkMediaServiceHelper.INS.unbindService(getContext(), serviceConnection);
        }
        EventNotifier.getInstance().deleteObserver(dataObserver);
    }


    /*初始化RecyclerView*/
    public void initRecyclerView() {
        // Items are laid out vertically with TopSpacingDecoration, and the adapter from onCreate
        // is attached here.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.addItemDecoration(new TopSpacingDecoration(getContext()));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, with a threshold of 30, a dy of 45 or -45 pauses Glide, while a dy
                // of 12 resumes it.
                if (Math.abs(dy) > scrollThreshold) {
                    if (getContext() != null) {
                        Glide.with(getContext()).pauseRequests();
                    }
                } else {
                    resumeGlideRequests();
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Requests are also resumed when scrolling stops, so images load even when the
                // last onScrolled step was above the threshold.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resumeGlideRequests();
                }
                // Fires within 50 pixels of the bottom: for example, an extent of 1000 plus an
                // offset of 3960 plus 50 gives 5010, which is at least a range of 5000, so
                // loadMore runs. Because this is checked on every state change, loadMore can be
                // called more than once near the bottom.
                if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() + 50 >= recyclerView.computeVerticalScrollRange()) {
                    //加载更多
                    FollowingWorkListFragment.this.loadMore();
                }
            }
        });
    }


    /**
     * The adapter starts with an empty list. Its context provider asks the fragment for its
     * context on each call rather than capturing one here.
     */
    public void initAdapter() {
        adapter = new FollowingWorkAdapter(getContext(), new ArrayList<>());
        adapter.setContextProvider(new BaseWorkAdapter.ContextProvider() {
            @Override
            public Context getContext() {
                return FollowingWorkListFragment.this.getContext();
            }
        });

        adapter.setListener(new BaseWorkAdapter.WorkActionListener() {
            @Override
            public void onItemClicked(FollowingsWork work) {
                // Opens the work detail screen with the work id and the title the adapter shows
                // for it.
                Bundle bundle = new Bundle();
                bundle.putString("workId", work.getWorkId());
                bundle.putString("musicName", adapter.getWorkTitle(work));
                ActivityNavigator.startActivity(getContext(), WorkDetailActivity.class, bundle);
            }

            @Override
            public void onPlayClicked(FollowingsWork work) {
                if (getContext() != null && !NetworkUtils.isNetworkAvailable(getContext())) {
                    NetworkDialogs.showNetworkAlert(getActivity());
                } else {
                    // The token is set after playWork is called, and onPrepared later checks it
                    // against the prepared item.
                    IjkMediaServiceHelper.INS.playWork(mediaBinder, work);
                    // The token is set on each click, so each user-started play can be reported
                    // once by onPrepared.
                    playCountTracker.setToken(work.getWorkId());
                }
            }

            @Override
            public void onAvatarClicked(FollowingsWork work) {
                Bundle bundle = new Bundle();
                // The profile opened is the owner id resolved by the adapter, not work.getUserId()
                // as used for the level screen.
                bundle.putString("userId", adapter.getWorkOwnerId(work));
                ActivityNavigator.openUserHome(getContext(), bundle);
            }

            @Override
            public void onCommentClicked(FollowingsWork work, CommentGift.DataBean.CommentsBean comment) {
                // The network is checked first, then the login. A logged-out user is sent to login
                // without the comment input opening.
                if (getContext() != null && !NetworkUtils.isNetworkAvailable(getContext())) {
                    NetworkDialogs.showNetworkAlert(getActivity());
                } else if (UserSession.getInstance().isLoggedIn()) {
                    if (actionHelper != null) {
                        actionHelper.showCommentInput(getContext(), getFragmentManager(), work.getWorkId(), comment);
                    }
                } else {
                    LoginProcedure.INS.login(getActivity(), null);
                }
            }

            @Override
            public void onFavouriteClicked(FollowingsWork work) {
                if (getContext() != null && !NetworkUtils.isNetworkAvailable(getContext())) {
                    NetworkDialogs.showNetworkAlert(getActivity());
                } else if (UserSession.getInstance().isLoggedIn()) {
                    if (actionHelper != null) {
                        actionHelper.toggleFavourite(getContext(), work);
                    }
                } else {
                    LoginProcedure.INS.login(getActivity(), null);
                }
            }

            @Override
            public void onGiftClicked(FollowingsWork work) {
                if (getContext() != null && !NetworkUtils.isNetworkAvailable(getContext())) {
                    NetworkDialogs.showNetworkAlert(getActivity());
                } else if (UserSession.getInstance().isLoggedIn()) {
                    // The gift list is opened for the work id, tagged with the hosting activity's
                    // local class name and the subclass's getSourceName.
                    GiftManager.getInstance().openGiftList(work.getWorkId(), getContext(), getActivity().getLocalClassName(), getSourceName());
                } else {
                    LoginProcedure.INS.login(getActivity(), null);
                }
            }

            @Override
            public void onShareClicked(FollowingsWork work) {
                // Sharing needs the network but, unlike commenting, favouriting and gifting, it
                // does not require login.
                if (getContext() != null && !NetworkUtils.isNetworkAvailable(getContext())) {
                    NetworkDialogs.showNetworkAlert(getActivity());
                } else if (actionHelper != null) {
                    actionHelper.shareWork(getActivity(), getContext(), getFragmentManager(), work);
                }
            }

            @Override
            public void onWorkTextClicked(FollowingsWork work, TextView view) {
                // Passes the work's song fields and the tapped TextView to JoinPopupHelper, which
                // uses the view as the popup anchor.
                Context context = getContext();
                String musicId = work.getMusicId();
                int chorusType = work.getChorusType();
                String musicName = adapter.getWorkTitle(work);
                String artists = work.getArtists();
                String workId = work.getWorkId();
                String uid = adapter.getWorkOwnerId(work);
                JoinPopupHelper.showJoinPopup(context, view, musicId, chorusType, musicName, artists, workId, uid, work.isNoAccompaniment());
            }

            @Override
            public void onLevelClicked(FollowingsWork work) {
                // Opens the singer level screen with the work's user id and avatar.
                Bundle bundle = new Bundle();
                bundle.putString("userId", work.getUserId());
                bundle.putString("avatar", work.getAvatar());
                ActivityNavigator.startActivity(getContext(), SingerLevelActivity.class, bundle);
            }

            @Override
            public void onLinkClicked(String tag) {
                // A tag link opens TagWorkActivity with only the tag string in its bundle.
                Bundle bundle = new Bundle();
                bundle.putString("tag", tag);
                ActivityNavigator.startActivity(getContext(), TagWorkActivity.class, bundle);
            }
        });
    }

    /**
     * Glide.with needs a live context, so nothing is resumed once the fragment is no longer alive.
     */
    private void resumeGlideRequests() {
        if (!ActivityStateUtils.isFragmentAlive(this)) {
            return;
        }
        Glide.with(getContext()).resumeRequests();
    }

    /**
     * Requests comments and gifts for the given ids on the IO scheduler and delivers the result on
     * the main thread. A response code of 0 passes the inner data list to onLoaded. Any other
     * code, or an error from the request, calls onFailed.
     */
    public void loadWorksByIds(String[] workIds, final DataCallback callback) {
        ServiceManager.INS.getMideNixService().getCommentsGifts(workIds)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<CommentGift>() {
                    @Override
                    public void onResponse(ServerResponse<CommentGift> response) throws Exception {
                        if (response.getCode() == 0) {
                            callback.onLoaded(response.getData().getData());
                        } else {
                            callback.onFailed();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable e) throws Exception {
                        callback.onFailed();
                    }
                });
    }

    /**
     * Pairs each work with the detail at the same position, and copies gifts, comments and the
     * favourite flag only when the ids at that position match. Both lists must therefore be in the
     * same order, as produced by extractWorkIds and loadWorksByIds.
     */
    public void mergeWorkDetails(ArrayList<FollowingsWork> originWorks, ArrayList<CommentGift.DataBean> workDetails) {
        // An empty detail list leaves every work unchanged.
        if (workDetails.size() == 0) {
            return;
        }
        int index = 0;
        for (FollowingsWork work : originWorks) {
            CommentGift.DataBean detail = workDetails.get(index);
            if (work.getWorkId().equals(detail.getWorkId())) {
                work.setGifts(detail.getGifts());
                work.setComments(detail.getComments());
                work.setIsFavourite(detail.isIsFavourite());
            }
            index++;
        }
    }

    /**
     * Replaces the whole list, as after a refresh, while appendWorks adds a page to the end. Both
     * redraw the full list.
     */
    public void replaceWorks(ArrayList<FollowingsWork> works) {
        adapter.setItems(works);
        adapter.notifyDataSetChanged();
    }

    public void appendWorks(ArrayList<FollowingsWork> works) {
        adapter.addItems(works);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns null when logged out. The favourite and gift updates pass this value straight to the
     * adapter.
     */
    public User getCurrentUser() {
        if (UserSession.getInstance().isLoggedIn()) {
            return UserSession.getInstance().getUser();
        } else {
            return null;
        }
    }

    /**
     * Keeps the list order and any duplicate ids, so the request matches the positions that
     * mergeWorkDetails expects.
     */
    public String[] extractWorkIds(ArrayList<FollowingsWork> works) {
        List<String> workIds = new ArrayList<>();
        for (FollowingsWork work : works) {
            workIds.add(work.getWorkId());
        }
        return workIds.toArray(new String[workIds.size()]);
    }

    public WorkActionHelper getActionHelper() {
        return actionHelper;
    }

    /**
     * Returning 0 or less selects the default list layout in onCreateView.
     */
    public abstract int getListLayoutId();

    /**
     * Passed to the gift list as the source of the gift action.
     */
    public abstract String getSourceName();

    /**
     * Called when the user taps the error or no-network status view.
     */
    public abstract void onRefresh();

    /**
     * Called from the scroll listener when the list is within 50 pixels of its bottom.
     */
    public abstract void loadMore();

    /**
     * Receives the result of loadWorksByIds on the main thread.
     */
    public interface DataCallback {
        void onLoaded(ArrayList<CommentGift.DataBean> dataList);

        void onFailed();
    }
}
