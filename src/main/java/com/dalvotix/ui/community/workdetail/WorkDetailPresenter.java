/*
 * Drives a work's detail screen: it binds to the player service and mirrors playback and lyric
 * lines onto the view, fetches the work, its comments, its top gift senders and its lyric source
 * over the network, and keeps local counts in step with events on the shared EventNotifier. The
 * expected order is constructor, attachView, optional setAutoPlay, then initialize, with
 * detachView at the end to release the playback listener, the service binding, the observer and
 * all seven stored subscriptions. Network results are delivered on the main thread, and most
 * callbacks recheck isViewAttached before touching the view. The work field starts as the object
 * passed in and is replaced by the server copy once loadWork succeeds, and later counts are edited
 * on that copy.
 */
package com.dalvotix.ui.community.workdetail;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.Comment;
import com.dalvotix.bean.CommentsData;
import com.dalvotix.bean.GiftUserData;
import com.dalvotix.bean.Song;
import com.dalvotix.bean.Work;
import com.dalvotix.bean.WorkResponse;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.CommentManager;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.LyricsParser;
import com.dalvotix.common.event.EventNotifier;
import com.dalvotix.common.event.payload.CommentEvent;
import com.dalvotix.common.event.payload.ContentEvent;
import com.dalvotix.common.event.payload.CountedEvent;
import com.dalvotix.common.event.payload.FlaggedEvent;
import com.dalvotix.common.event.payload.GiftEvent;
import com.dalvotix.common.event.payload.SimpleEvent;
import com.dalvotix.constants.LogEventConst;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.session.CollabWorkCache;
import com.dalvotix.session.Callback;
import com.dalvotix.session.MyWorkCache;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.common.GiftManager;
import com.dalvotix.ui.community.GiftRankActivity;
import com.dalvotix.ui.community.JoinCollabsActivity;
import com.dalvotix.ui.community.WorkOptionDialogFragment;
import com.dalvotix.ui.presenter.CommentPresenter;
import com.dalvotix.ui.presenter.FavouritePresenter;
import com.dalvotix.ui.presenter.WorkDownloadHelper;
import com.dalvotix.ui.song.SongNavigator;
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.utils.MiscUtils;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.utils.ScreenUtil;
import com.dalvotix.view.player.IjkMediaService;
import com.dalvotix.view.player.IjkMediaServiceHelper;
import com.dalvotix.view.share.ShareController;
import com.midenix.songengine.utils.ValidationUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

public class WorkDetailPresenter {
    /**
     * Set by attachView and cleared first in detachView; getContext casts it to
     * WorkDetailActivity, so the attached view must be that activity.
     */
    private WorkDetailView view;
    /**
     * Starts as the constructor argument and is swapped for the server copy in loadWork; gift,
     * comment and favourite counts are then changed on it in place and re-shown.
     */
    private Work work;
    private ServiceConnection serviceConnection;
    /**
     * Assigned only in onServiceConnected, so it stays null until the player service connects;
     * playWork and the stop in deleteWork pass it along as they find it.
     */
    private IjkMediaService.PlayerBinder mediaBinder;
    private IjkMediaService.PlaybackListener playerListener;
    /**
     * Built by loadLyric's success path; while it is null, onProgress shows no lyric line.
     */
    private LyricsParser lyricsParser;
    private FavouritePresenter favouriteHelper;
    private ShareDialog shareDialog;
    private CallbackManager facebookCallbackManager;
    private Disposable playDisposable;
    private Disposable commentsDisposable;
    private Disposable deleteCommentDisposable;
    private Disposable deleteWorkDisposable;
    private Disposable workDisposable;
    private Disposable lyricDisposable;
    private Disposable giftDisposable;
    private CommentPresenter commentSender;
    private boolean pendingFlag = false;
    /**
     * Keeps loadComments from overlapping requests; set before the request and cleared in both of
     * its callbacks.
     */
    private boolean loadingComments = false;
    /**
     * Set once a page comes back empty; from then on loadComments returns at once for the rest of
     * this presenter's life.
     */
    private boolean noMoreComments = false;
    /**
     * Read only when loadWork succeeds, so it must be set before that reply arrives for playback
     * to start by itself.
     */
    private boolean autoPlay = false;
    /**
     * Registered with EventNotifier in bindEventObserver and removed again in detachView.
     */
    private Observer eventObserver;

    /**
     * The given work supplies the id for every request made before loadWork's reply replaces it.
     */
    public WorkDetailPresenter(Work work) {
        this.work = work;
    }

    public void attachView(WorkDetailView view) {
        this.view = view;
    }

    /**
     * Clears the view before releasing anything else, so callbacks that check isViewAttached skip
     * the view from here on; then removes the listener, unbinds the service, drops the observer
     * and disposes each stored request.
     */
    public void detachView(Context context) {
        this.view = null;
        // The listener exists only after the service has connected, so both must be present before
        // it can be removed.
        if (mediaBinder != null && playerListener != null) {
            mediaBinder.removeListener(playerListener);
        }
        if (serviceConnection != null) {
            IjkMediaServiceHelper.INS.unbindService(context, serviceConnection);
        }
        if (eventObserver != null) {
            EventNotifier.getInstance().deleteObserver(eventObserver);
        }
        if (commentsDisposable != null) {
            commentsDisposable.dispose();
        }
        if (deleteCommentDisposable != null) {
            deleteCommentDisposable.dispose();
        }
        if (deleteWorkDisposable != null) {
            deleteWorkDisposable.dispose();
        }
        if (playDisposable != null) {
            playDisposable.dispose();
        }
        if (giftDisposable != null) {
            giftDisposable.dispose();
        }
        if (workDisposable != null) {
            workDisposable.dispose();
        }
        if (lyricDisposable != null) {
            lyricDisposable.dispose();
        }
    }

    public boolean isViewAttached() {
        return view != null;
    }

    /**
     * Returns the attached view as the activity context, or null once detached; toggleFavourite,
     * loadLyric and isNetworkAvailable use that null to change course.
     */
    public Context getContext() {
        if (isViewAttached()) {
            return (WorkDetailActivity) view;
        } else {
            return null;
        }
    }

    /**
     * The context must be an AppCompatActivity because initFacebookShare casts it. giftLabel is
     * used only to match gift events; requests use getWorkIdOrEmpty(). commentSender and
     * favouriteHelper exist only after this returns, so replyComment needs initialize to have run
     * first.
     */
    public void initialize(final Context context, String lastCommentId, final String giftLabel) {
        // attachView must already have run, because loadComments returns early without a view.
        // These requests start in parallel and all use the constructor work's id, since loadWork's
        // reply replaces the work only later; loadGiftUsers is skipped when that id is empty.
        bindMediaService(context);
        loadWork();
        loadComments(lastCommentId);
        loadGiftUsers();
        bindEventObserver(giftLabel);
        initFacebookShare(context);
        commentSender = new CommentPresenter();
        favouriteHelper = new FavouritePresenter();
    }

    /**
     * Falls back to an empty link when no work is held.
     */
    private String getShareLink() {
        if (work != null) {
            return work.getShareLink();
        }
        return "";
    }

    /**
     * Builds the share sheet for the current work using the shareDialog made in initialize, so it
     * must be called after initialize. A completed share is recorded through shareTo under a fixed
     * channel name, and the share callback only logs an analytics event.
     */
    public void showShareDialog(final Context context) {
        ShareController.ShareBuilder shareBuilder = new ShareController.ShareBuilder(context, getShareLink(), ShareController.TYPE_WORK);
        shareBuilder
                .setWork(work)
                .setCompleteCallback(new ShareController.ShareCompleteCallback() {
                    @Override
                    public void onShareCompleted() {
                        shareTo("whatsapp", context);
                    }
                })
                .setShareCallback(new ShareController.ShareCallback() {
                    @Override
                    public void onShare() {
                        AnalyticsTracker.logEvent("content_fb_touch");
                    }
                })
                .setFacebookShareDialog(shareDialog)
                .build();
    }

    // Keeps gift, follow and comment state in sync with events posted from other screens.
    private void bindEventObserver(final String giftLabel) {
        eventObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (arg instanceof GiftEvent) {
                    GiftEvent event = (GiftEvent) arg;
                    // Gift events are matched against the giftLabel given to initialize, while
                    // comment events are matched against work.getWorkId().
                    if (event.getLabel().equals(giftLabel)) {
                        if (isViewAttached()) {
                            view.showGiftDialog(event.getGift());
                        }
                        if (work != null) {
                            // With an event gift of amount 3 and coins 10, giftAmount rises by 3
                            // and giftCoins by 3 × 10 = 30; the gift users are then reloaded so
                            // the list includes the new sender.
                            work.setGiftAmount((work.getGiftAmount() + event.getGift().getAmount()));
                            work.setGiftCoins((work.getGiftCoins() + event.getGift().getAmount() * event.getGift().getCoins()));
                            if (isViewAttached()) {
                                view.showGiftAmount(work);
                                view.showGiftCoins(work);
                            }
                            loadGiftUsers();
                        }
                    }
                } else if (arg instanceof FlaggedEvent) {
                    if (work != null) {
                        FlaggedEvent flaggedEvent = (FlaggedEvent) arg;
                        // Follow state is matched by the work's user id and set on the author
                        // object only; nothing on the view is redrawn here.
                        if (flaggedEvent.getLabel().equals(work.getUserId())) {
                            work.getAuthor().setFollowing(flaggedEvent.isEnabled());
                        }
                    }
                } else if (arg instanceof CommentEvent) {
                    if (work != null) {
                        CommentEvent event = (CommentEvent) arg;
                        if (event.getValue().equals(work.getWorkId())) {
                            Comment comment = event.getComment();
                            if (isViewAttached()) {
                                view.addCommentItem(comment);
                                // The count rises only while a view is attached, so an event
                                // arriving after detach changes neither the list nor the count.
                                work.setCommentNum(work.getCommentNum() + 1);
                                view.showCommentCount(work);
                            }
                        }
                    }
                }
            }
        };
        EventNotifier.getInstance().addObserver(eventObserver);
    }

    private void bindMediaService(final Context context) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Each connection makes a new listener and keeps it in playerListener so
                // detachView can remove it; each callback that updates the view first checks that
                // a view is attached.
                mediaBinder = (IjkMediaService.PlayerBinder) service;
                playerListener = new IjkMediaService.PlaybackListener() {
                    @Override
                    public void onPrepareStart(IjkMediaService.PlayItem item) {
                        if (isViewAttached()) {
                            view.showPreparingState();
                        }
                    }

                    @Override
                    public void onPrepared(IjkMediaService.PlayItem item) {
                        if (isViewAttached()) {
                            // onPrepared, onResume and onStartRequested all show the playing
                            // state, while onCompletion and onError both reset playback.
                            view.showPlayingState();
                        }
                    }

                    @Override
                    public void onProgress(IjkMediaService.PlayItem item) {
                        if (isViewAttached()) {
                            view.updatePlayProgress(item.position, item.duration);
                        }
                        // The line shown is chosen by the current position; until loadLyric has
                        // built the parser no line is shown.
                        if ((lyricsParser != null) && (isViewAttached())) {
                            view.showLyric(lyricsParser.getSentence(item.position));
                        }
                    }

                    @Override
                    public void onPause(IjkMediaService.PlayItem item) {
                        if (isViewAttached()) {
                            view.showPausedState();
                        }
                    }

                    @Override
                    public void onResume(IjkMediaService.PlayItem item) {
                        if (isViewAttached()) {
                            view.showPlayingState();
                        }
                    }

                    @Override
                    public void onCompletion(IjkMediaService.PlayItem item) {
                        if (isViewAttached()) {
                            view.resetPlaybackState();
                        }
                    }

                    @Override
                    public void onPrepareTimeout() {
                        if (isViewAttached()) {
                            view.showPoorNetworkDialog();
                        }
                    }

                    @Override
                    public void onStartRequested(IjkMediaService.PlayItem item) {
                        if (isViewAttached()) {
                            view.showPlayingState();
                        }
                    }

                    @Override
                    public void onStop(IjkMediaService.PlayItem item) {

                    }

                    @Override
                    public void onError(IjkMediaService.PlayItem item) {
                        if (isViewAttached()) {
                            view.resetPlaybackState();
                        }
                    }
                };
                mediaBinder.addListener(playerListener);
                // Runs after the listener is added, with getWorkIdOrEmpty, which is empty if the
                // work has no id yet.
                IjkMediaServiceHelper.INS.stopIfDifferent(mediaBinder, getWorkIdOrEmpty());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // mediaBinder and playerListener stay null until onServiceConnected is called.
        IjkMediaServiceHelper.INS.bindService(context, serviceConnection);
    }

    /**
     * The context is cast to AppCompatActivity for the ShareDialog. Results reach the registered
     * callback only when onActivityResult forwards them to facebookCallbackManager; a successful
     * share also goes through shareTo and logs analytics.
     */
    private void initFacebookShare(final Context context) {
        facebookCallbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog((AppCompatActivity) context);
        shareDialog.registerCallback(facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                showMessage(R.string.sp_share_success);
                shareTo("facebook", context);
                AnalyticsTracker.logEvent("content_fb_share_success");
            }

            @Override
            public void onCancel() {
                showMessage(R.string.sp_share_cancel);
            }

            @Override
            public void onError(FacebookException error) {
                showMessage(R.string.sp_share_error);
            }
        });
    }

    /**
     * Opens the comment dialog, as a reply when repliedComment carries ids; with no work the
     * dialog gets a null work id. On submit the new comment takes the id the dialog reports, not
     * the replied comment's, and sendComment posts it only if that id is non-null. Needs
     * initialize to have created commentSender.
     */
    public void replyComment(Comment repliedComment, FragmentManager fragmentManager) {
        if (!isViewAttached()) {
            return;
        }
        final Context context = getContext();
        if (context == null) {
            return;
        }
        String commentId = null;
        if (repliedComment != null) {
            commentId = repliedComment.getCommentId();
        }
        String nickname = null;
        if (repliedComment != null) {
            nickname = repliedComment.getNickname();
        }
        String repliedUserId = null;
        if (repliedComment != null) {
            repliedUserId = repliedComment.getAuthorId();
        }
        String workId = null;
        if (work != null) {
            workId = work.getWorkId();
        }
        // Copied into finals so the anonymous listener can capture them; inside the listener,
        // commentId names its own parameter.
        final String repliedUserNickname = nickname;
        final String finalRepliedUserId = repliedUserId;
        final String repliedCommentId = commentId;
        commentSender.showCommentDialog(context, fragmentManager, commentId, nickname, workId, CommentPresenter.TYPE_NONE, null, null, new CommentPresenter.OnCommentSubmittedListener() {
            @Override
            public void onCommentSubmitted(String commentId, String content) {
                if (!isViewAttached()) {
                    return;
                }
                Comment comment = buildComment(content, commentId, CommentPresenter.TYPE_NONE, repliedUserNickname, finalRepliedUserId, repliedCommentId);
                sendComment(getWorkIdOrEmpty(), comment);
            }
        });
    }

    /**
     * Chorus type is checked before accompaniment, so chorus type 1 or 10 always opens the collab
     * screen: type 1 passes the whole work, type 10 a new Work holding only the joined work's id.
     * Otherwise a work without accompaniment starts singing through SongNavigator, and any other
     * work opens the song detail, which casts context to AppCompatActivity. The analytics event is
     * logged only when a work is held.
     */
    public void openWorkSong(Context context) {
        if (work != null) {
            if (work.getChorusType() == 1) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("work", work);
                ActivityNavigator.startActivity(context, JoinCollabsActivity.class, bundle);
            } else if (work.getChorusType() == 10) {
                Bundle bundle = new Bundle();
                Work w = new Work();
                w.setWorkId(work.getChorusJoinInfo().getWorkId());
                bundle.putSerializable("work", w);
                ActivityNavigator.startActivity(context, JoinCollabsActivity.class, bundle);
            } else if (work.isNoAccompaniment()) {
                Bundle bundle = new Bundle();
                bundle.putString("song_engin_id", work.getMusicId());
                bundle.putString("song_engin_name", work.getMusicName());
                bundle.putString("song_engin_singers", work.getArtists());
                bundle.putBoolean("song_opera_arias", work.isNoAccompaniment());

                SongNavigator.startSong(context, bundle);
            } else {
                Song song = new Song();
                song.setMusicId(work.getMusicId());
                song.setName(work.getMusicName());
                song.setArtists(work.getArtists());
                CommonUtils.openSongDetail((AppCompatActivity) context, song);
            }
            AnalyticsTracker.logStringEvent("sing_touch", LogEventConst.Location.location.name(),
                    LogEventConst.Location.Tag.workDetail.tagName);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Returns an empty string when there is no work or ValidationUtils rejects its id; most
     * requests are keyed by this value.
     */
    public String getWorkIdOrEmpty() {
        if ((work != null) && (ValidationUtils.isNonEmptyString(work.getWorkId()))) {
            return work.getWorkId();
        } else {
            return "";
        }
    }

    /**
     * The options dialog receives context cast to WorkDetailActivity; its download action does
     * nothing unless the work has a non-empty resource.
     */
    public void showWorkOptions(final FragmentManager fragmentManager, final Context context) {
        if (work != null) {
            WorkOptionDialogFragment optionDialogFragment = new WorkOptionDialogFragment();
            optionDialogFragment.setWorkDetail((WorkDetailActivity) context, work);
            optionDialogFragment.setOnDownloadListener(new WorkOptionDialogFragment.OnDownloadListener() {
                @Override
                public void onDownload() {
                    if (ValidationUtils.isNonEmptyString(work.getResource())) {
                        WorkDownloadHelper.INS.download(fragmentManager, context, work);
                    }
                }
            });
            optionDialogFragment.show(fragmentManager, "work_option");
        }
    }

    /**
     * Favouriting goes through the view's login gate; the value handed to the callback is ignored.
     */
    public void requestFavourite() {
        if (isViewAttached()) {
            view.runIfLoggedIn(new Callback() {
                @Override
                public void accept(Object value) {
                    toggleFavourite();
                }
            });
        }
    }

    /**
     * Opens the gift list for work.getWorkId() after the login gate, passing referrer and a fixed
     * location string.
     */
    public void requestSendGift(final Context context, final String referrer) {
        if (isViewAttached()) {
            view.runIfLoggedIn(new Callback() {
                @Override
                public void accept(Object value) {
                    GiftManager.getInstance().openGiftList(work.getWorkId(), context, referrer, "workDetail");
                }
            });
        }
    }

    /**
     * A new Comment means the dialog opens with whatever reply fields that Comment has by default.
     */
    public void requestComment(final FragmentManager fragmentManager) {
        if (isViewAttached()) {
            view.runIfLoggedIn(new Callback() {
                @Override
                public void accept(Object value) {
                    replyComment(new Comment(), fragmentManager);
                }
            });
        }
    }

    public void openGiftRank(Context context) {
        Bundle bundle = new Bundle();
        if (work != null) {
            bundle.putSerializable("work", work);
            ActivityNavigator.startActivity(context, GiftRankActivity.class, bundle);
        }
    }

    public void confirmDeleteWork() {
        if (isViewAttached()) {
            view.confirmDeleteWork(getWorkIdOrEmpty());
        }
    }

    /**
     * initialize must have run first, because facebookCallbackManager is created there.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hands the channel name and work id to CommentManager; nothing happens with a null channel or
     * without a usable work id.
     */
    private void shareTo(String channel, Context context) {
        if (channel == null) {
            return;
        }
        if ((work != null) && (ValidationUtils.isNonEmptyString(work.getWorkId()))) {
            CommentManager.getInstance().sendComment(context, work.getWorkId(), channel);
        }
    }

    /**
     * The posted CommentEvent reaches the observer from bindEventObserver, which adds the item and
     * raises the count; without a comment id nothing is posted, but the analytics event is still
     * logged.
     */
    private void sendComment(String workId, Comment comment) {
        if ((workId == null) || (workId.isEmpty())) {
            return;
        }
        if (comment.getCommentId() != null) {
            EventNotifier.getInstance().post(new CommentEvent(workId, comment));
        }
        AnalyticsTracker.logEvent("content_comment");
    }

    /**
     * Posts the server's listen count with both ids as a CountedEvent and logs a play event;
     * loadWork calls it on each successful fetch, whether or not playback starts.
     */
    private void logPlay(String workId, String userId, int listenNum) {
        EventNotifier.getInstance().post(new CountedEvent(workId, userId, listenNum));
        AnalyticsTracker.logEvent("content_play");
    }

    /**
     * Fills a new comment from the session user, so UserSession must hold a user. The timestamp is
     * in whole seconds, so 12,345 ms becomes 12. Reply fields are set only when non-empty, leaving
     * a top-level comment at the Comment defaults.
     */
    private Comment buildComment(String input, String commentId, int type, String repliedUserNickname, String repliedUserId, String repliedCommentId) {
        Comment comment = new Comment();

        User user = UserSession.getInstance().getUser();

        comment.setCommentType(type);
        comment.setAvatar(user.getAvatar());
        comment.setNickname(user.getNickName());
        comment.setAuthorId(user.getId());
        comment.setContent(input);
        comment.setDate(MiscUtils.formatDate(new Date()));
        comment.setPubTimestamp(System.currentTimeMillis() / 1000);
        comment.setCommentId(commentId);
        if (ValidationUtils.isNonEmptyString(repliedUserNickname)) {
            comment.setRepliedUserNickname(repliedUserNickname);
        }
        if (ValidationUtils.isNonEmptyString(repliedUserId)) {
            comment.setRepliedUserId(repliedUserId);
        }
        if (ValidationUtils.isNonEmptyString(repliedCommentId)) {
            comment.setRepliedCommentId(repliedCommentId);
        }

        return comment;
    }

    /**
     * Shows a string resource through showErrorMessage, whereas showError below toasts plain text;
     * both drop the message when no view is attached.
     */
    private void showMessage(int message) {
        if (isViewAttached() && view != null) {
            view.showErrorMessage(message);
        }
    }

    private void showError(String message) {
        if (isViewAttached() && view != null) {
            view.showToast(message);
        }
    }

    /**
     * Reports true when there is no context, so a detached presenter never takes an offline
     * branch.
     */
    private boolean isNetworkAvailable() {
        if (getContext() != null) {
            return NetworkUtils.isConnected(getContext());
        } else {
            return true;
        }
    }

    /**
     * Waits two seconds on a Handler of the calling thread, the main thread for the response
     * callbacks here, then rechecks the view because it may have been detached in the meantime.
     */
    private void showLoadFailedLater() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isViewAttached() && view != null) {
                    view.showLoadFailed();
                }
            }
        }, 2000);
    }

    /**
     * mediaBinder may still be null here if the service has not connected yet.
     */
    private void playWork(Work work) {
        IjkMediaServiceHelper.INS.playWork(mediaBinder, work);
    }

    /**
     * Pages comments with lastCommentId as the cursor sent to the server. A call while a page is
     * in flight, or after the last page, does nothing. Each page, even an empty one, goes to
     * showComments; a failure toasts the error text.
     */
    public void loadComments(String lastCommentId) {
        if ((loadingComments) || (noMoreComments)) {
            return;
        }
        loadingComments = true;
        if (!isViewAttached()) {
            return;
        }
        view.showLoading();
        commentsDisposable = ServiceManager.INS.getMideNixService()
                .getWorkComments(getWorkIdOrEmpty(), lastCommentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<CommentsData>() {
                    @Override
                    public void onResponse(ServerResponse<CommentsData> resp) throws Exception {
                        view.hideLoading();
                        // Cleared before the code is checked, so after a non-zero code the next
                        // call can try again.
                        loadingComments = false;
                        if (resp.getCode() == 0) {
                            // an empty page means every comment has been loaded
                            if (resp.getData().getComments().size() == 0) {
                                noMoreComments = true;
                            }
                            view.showComments(resp.getData().getComments());
                        }
                    }
                }, new ErrorConsumer() {
                    public void handleError(Throwable e) throws Exception {
                        view.hideLoading();
                        loadingComments = false;
                        showError(CommonUtils.getErrorMessage(getContext(), e));
                    }
                });
    }

    /**
     * itemPosition is the list row removed on success. A ContentEvent with the work and comment
     * ids is then posted and the count drops by one. Codes 10410 and 10420 both show the
     * comment-missing message; any other non-zero code shows a generic error.
     */
    public void deleteComment(final String commentId, final int itemPosition) {
        if (isViewAttached()) {
            view.showDeletingDialog();
        }
        deleteCommentDisposable = ServiceManager.INS.getMideNixService()
                .deleteComment(commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<Object>() {
                    @Override
                    public void onResponse(ServerResponse<Object> resp) throws Exception {
                        if (isViewAttached()) {
                            view.hideDeletingDialog();
                        }
                        if (resp.getCode() == 0) {
                            if (isViewAttached()) {
                                view.removeCommentAt(itemPosition);
                            }
                            EventNotifier.getInstance().post(new ContentEvent(getWorkIdOrEmpty(), commentId));
                            if (work != null) {
                                work.setCommentNum(work.getCommentNum() - 1);
                                if (isViewAttached()) {
                                    view.showCommentCount(work);
                                }
                            }
                        } else if ((resp.getCode() == 10410) || (resp.getCode() == 10420)) {
                            showMessage(R.string.sp_the_comment_non_exist);
                        } else {
                            showMessage(R.string.sp_request_error);
                        }
                    }
                }, new ErrorConsumer() {
                    public void handleError(Throwable e) throws Exception {
                        if (isViewAttached()) {
                            view.hideDeletingDialog();
                        }
                        showError(CommonUtils.getErrorMessage(getContext(), e));
                    }
                });
    }

    /**
     * Deletes by the given id rather than the held work. Here code 10402 shows the cover-missing
     * message and 10420 the cannot-delete message, unlike deleteComment's handling of 10420.
     */
    public void deleteWork(final String workId) {
        if (isViewAttached()) {
            view.showDeletingDialog();
        }
        deleteWorkDisposable = ServiceManager.INS.getMideNixService()
                .deleteWork(workId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<Object>() {
                    @Override
                    public void onResponse(ServerResponse<Object> resp) throws Exception {
                        if (isViewAttached()) {
                            view.hideDeletingDialog();
                        }
                        if (resp.getCode() == 0) {
                            if (isViewAttached()) {
                                view.onWorkDeleted();
                            }
                            // Removes the work from both local caches, stops playback, then posts
                            // its id in a SimpleEvent.
                            MyWorkCache.getInstance().removeWork(workId);
                            CollabWorkCache.getInstance().removeWork(workId);
                            IjkMediaServiceHelper.INS.stop(mediaBinder);
                            EventNotifier.getInstance().post(new SimpleEvent(workId));
                        } else if (resp.getCode() == 10402) {
                            showMessage(R.string.sp_the_cover_non_exist);
                        } else if (resp.getCode() == 10420) {
                            showMessage(R.string.sp_can_not_delete_work);
                        } else {
                            showMessage(R.string.sp_request_error);
                        }
                    }
                }, new ErrorConsumer() {
                    public void handleError(Throwable e) throws Exception {
                        if (isViewAttached()) {
                            view.hideDeletingDialog();
                        }
                        showError(CommonUtils.getErrorMessage(getContext(), e));
                    }
                });
    }

    /**
     * Replaces the held work with the server copy before anything else reads it, then binds the
     * view, starts playback if autoPlay is set, starts the lyric fetch and shows the unavailable
     * state if the network is gone by then. Codes 10402 and 10470 show their message and, two
     * seconds later, the load-failed state; other codes show only a generic message.
     */
    public void loadWork() {
        workDisposable = ServiceManager.INS.getMideNixService()
                .getWorkDetail(getWorkIdOrEmpty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<WorkResponse.workData>() {
                    @Override
                    public void onResponse(ServerResponse<WorkResponse.workData> resp) throws Exception {
                        if (resp.getCode() == 0) {
                            work = resp.getData().getWork();
                            if (ValidationUtils.isNonEmptyString(work.getWorkId())) {
                                logPlay(work.getWorkId(), work.getUserId(), work.getListenNum());
                            }
                            if (isViewAttached()) {
                                view.bindWorkInfo(work);
                                view.showWorkDetail(work);
                                view.showSlides(work);
                            }
                            if (autoPlay) {
                                playWork(work);
                            }
                            loadLyric(work.getLyric());
                            if ((isViewAttached()) && (!isNetworkAvailable())) {
                                view.showWorkUnavailable();
                            }
                        } else if (resp.getCode() == 10402) {
                            showMessage(R.string.sp_the_cover_non_exist);
                            showLoadFailedLater();
                        } else if (resp.getCode() == 10470) {
                            showMessage(R.string.sp_the_cover_is_private);
                            showLoadFailedLater();
                        } else {
                            showMessage(R.string.sp_request_error);
                        }
                    }
                }, new ErrorConsumer() {
                    // While offline, a failure shows the unavailable state instead of an error
                    // toast.
                    public void handleError(Throwable e) throws Exception {
                        if (!isNetworkAvailable()) {
                            if (isViewAttached()) {
                                view.showWorkUnavailable();
                            }
                        } else {
                            showError(CommonUtils.getErrorMessage(getContext(), e));
                        }
                    }
                });
    }

    /**
     * Fetches the lyric source from its URL; errors other than the retried ones, and retries that
     * run out, show the lyric error message.
     */
    private void loadLyric(String lyricUrl) {
        lyricDisposable = ServiceManager.INS.getMideNixService()
                .fetchUrl(lyricUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // retry up to three times on timeouts and refused connections
                .retry(3, new Predicate<Throwable>() {
                    @Override
                    public boolean test(Throwable throwable) throws Exception {
                        return throwable instanceof SocketTimeoutException || throwable instanceof ConnectException;
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String lyricSrc) throws Exception {
                        // Parsed only while a Context exists. Otherwise lyricsParser stays unset
                        // and no line is shown.
                        if (getContext() == null) {
                            return;
                        }
                        // The parser gets the screen width less 80dp; if 80dp is 240px on a
                        // 1080px-wide screen, it gets 840.
                        int lyricWidth = ScreenUtil.getScreenWidth(getContext()) -
                                DensityUtils.dp2px(getContext(), 80);
                        lyricsParser = new LyricsParser(lyricSrc, lyricWidth);
                    }
                }, new ErrorConsumer() {
                    public void handleError(Throwable e) throws Exception {
                        if (isViewAttached()) {
                            view.showErrorMessage(R.string.sp_get_lyric_error);
                        }
                    }
                });
    }

    /**
     * Needs initialize to have created favouriteHelper and a view to supply the context; otherwise
     * it does nothing. Status 1 marks the work favourite and adds one, while any other status
     * unmarks it and subtracts one, floored at zero, so a count of 1 becomes 0 and 0 stays 0.
     * Errors change nothing.
     */
    public void toggleFavourite() {
        if ((favouriteHelper != null) && (getContext() != null)) {
            favouriteHelper.toggleFavourite(getContext(), getWorkIdOrEmpty(), new FavouritePresenter.FavouriteCallback() {
                @Override
                public void onSuccess(int status) {
                    if (work != null) {
                        if (status == 1) {
                            work.setIsFavourite(true);
                            work.setFavouriteNum(work.getFavouriteNum() + 1);
                        } else {
                            work.setIsFavourite(false);
                            work.setFavouriteNum((work.getFavouriteNum() - 1 > 0) ? work.getFavouriteNum() - 1 : 0);
                        }
                        if (isViewAttached()) {
                            view.showFavouriteCount(work);
                            view.showFavouriteState(work);
                        }
                    }
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    public void loadGiftUsers() {
        // Skipped until a work id is known. Errors are ignored, and an empty result calls
        // showGiftEmpty.
        if (!ValidationUtils.isNonEmptyString(getWorkIdOrEmpty())) {
            return;
        }
        // Called from initialize and again after each matching gift event; each call overwrites
        // the stored disposable.
        giftDisposable = ServiceManager.INS.getMideNixService()
                .getGiftUsers(getWorkIdOrEmpty(), 4, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<GiftUserData>() {
                    @Override
                    public void onResponse(ServerResponse<GiftUserData> resp) throws Exception {
                        if (resp.getCode() == 0) {
                            if (resp.getData().getUsers().size() > 0) {
                                if (isViewAttached()) {
                                    view.showGiftUsers(resp.getData().getUsers());
                                }
                            } else {
                                if (isViewAttached()) {
                                    view.showGiftEmpty();
                                }
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    public void handleError(Throwable e) throws Exception {

                    }
                });
    }
}
