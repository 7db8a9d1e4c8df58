/*
 * Groups the comment, share, favourite and play-count actions for works by followed users, so a
 * screen creates one helper and calls it for each item. The constructor builds the Facebook share
 * dialog and registers its result callback at once, so it needs the live host activity. Comments
 * and favourites go through their presenters. A static last-shared work id links shareWork to the
 * share callbacks, which carry no work of their own. Submitted comments and counted plays are not
 * returned to the caller; they are posted as events through EventNotifier.
 */
package com.dalvotix.ui.common;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.Comment;
import com.dalvotix.bean.CommentGift;
import com.dalvotix.bean.FollowingsWork;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.CommentManager;
import com.dalvotix.common.SocialCallbackHolder;
import com.dalvotix.common.event.EventNotifier;
import com.dalvotix.common.event.payload.CommentEvent;
import com.dalvotix.common.event.payload.CountedEvent;
import com.dalvotix.common.recommend.FlagStore;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.community.adapter.FollowingWorkAdapter;
import com.dalvotix.ui.presenter.CommentPresenter;
import com.dalvotix.ui.presenter.FavouritePresenter;
import com.dalvotix.view.ToastUtil;
import com.dalvotix.view.share.ShareController;

public class WorkActionHelper {

    private CommentPresenter commentPresenter;
    private FavouritePresenter favouritePresenter;
    /**
     * Static, so every helper instance shares it: the share callbacks report whatever id the most
     * recent shareWork call on any helper stored. It is null until a share starts.
     */
    private static String lastWorkId;
    /**
     * Built in the constructor and given to each ShareController, so a Facebook share reports its
     * result to the callback registered in initFacebookShare.
     */
    public ShareDialog shareDialog;
    /**
     * Read from SocialCallbackHolder when the helper is built. It is put back into the holder each
     * time the Facebook option is touched.
     */
    CallbackManager callbackManager;

    /**
     * Optional; it is called only after the server confirms a play count with code 0.
     */
    private PlayListener playListener;

    public void setPlayListener(PlayListener l) {
        playListener = l;
    }

    public interface PlayListener {
        void onPlayCounted();
    }

    /**
     * The activity builds the share dialog and is also the target of its toasts, so it must not be
     * null.
     */
    public WorkActionHelper(final Context context, final FragmentActivity activity) {
        initFacebookShare(context, activity);
        commentPresenter = new CommentPresenter();
        favouritePresenter = new FavouritePresenter();
    }

    /**
     * Opens the comment dialog for a new comment when comment is null, or as a reply. A reply
     * passes the target comment id and uses the author's nickname as the hint. The replied user id
     * is always passed as null. Submitted text is forwarded only when workId is non-empty.
     */
    public void showCommentInput(final Context context, final FragmentManager fragmentManager, final String workId,
                                 final CommentGift.DataBean.CommentsBean comment) {
        if (commentPresenter != null) {
            String repliedUserId = null;
            String repliedCommentId = null;
            String hintText = null;

            if (comment != null) {
                repliedCommentId = comment.getCommentId();
            }

            if (comment != null && comment.getAuthor() != null) {
                hintText = comment.getAuthor().getNickname();
            }

            commentPresenter.showCommentDialog(context,
                    fragmentManager, repliedCommentId, hintText, workId,
                    CommentPresenter.TYPE_NONE, repliedUserId, null,
                    new CommentPresenter.OnCommentSubmittedListener() {

                        @Override
                        public void onCommentSubmitted(final String commentId, final String content) {
                            if (workId != null && !workId.isEmpty()) {
                                sendComment(commentId, content, workId, comment);
                            }
                        }
                    });
        }
    }

    /**
     * Builds a local Comment from the id the dialog returned, copying the reply target and the
     * current user's details when they exist. It is posted as a CommentEvent only when that id is
     * non-null, but the analytics event is logged in every case.
     */
    private void sendComment(final String commentId, final String content,
                             String workId, CommentGift.DataBean.CommentsBean comment) {
        Comment c = new Comment();
        c.setCommentId(commentId);
        c.setContent(content);

        if (comment != null && comment.getAuthor() != null) {
            c.setRepliedUserId(comment.getAuthor().getUserId());
            c.setRepliedUserNickname(comment.getAuthor().getNickname());
            c.setRepliedCommentId(comment.getCommentId());
        }

        // getCurrentUser returns null when logged out, so a logged-out comment carries no author
        // id, nickname or avatar.
        if (getCurrentUser() != null) {
            c.setAuthorId(getCurrentUser().getId());
            c.setNickname(getCurrentUser().getNickName());
            c.setAvatar(getCurrentUser().getAvatar());
        }

        if (c.getCommentId() != null) {
            EventNotifier.getInstance().post(new CommentEvent(workId, c));
        }
        AnalyticsTracker.logEvent("content_comment");
    }

    /**
     * A null work does nothing. Otherwise the work id is stored before the share sheet is built,
     * so the completion callbacks can report which work was shared.
     */
    public void shareWork(final FragmentActivity activity, final Context context,
                          final FragmentManager fragmentManager, FollowingsWork work) {
        if (work == null) {
            return;
        }

        lastWorkId = work.getWorkId();

        new ShareController.ShareBuilder(context, work.getShareLink(), ShareController.TYPE_WORK)
                .setWork(work)
                .setCompleteCallback(
                        new ShareController.ShareCompleteCallback() {
                            @Override
                            public void onShareCompleted() {
                                // The generic completion callback always reports the share type
                                // "whatsapp".
                                trackWorkShare(context, "whatsapp");
                            }
                        })
                .setShareCallback(new ShareController.ShareCallback() {
                    @Override
                    public void onShare() {
                        AnalyticsTracker.logEvent("content_fb_touch");
                        // Another helper may have stored its own manager in the shared holder
                        // since this one was built. This line puts this helper's manager back
                        // before the Facebook share starts.
                        SocialCallbackHolder.getInstance().setCallbackManager(callbackManager);
                    }
                })
                .setFacebookShareDialog(shareDialog)
                .build();
    }

    /**
     * Delegates straight to the presenter and keeps no local state; work must be non-null because
     * its id is read first.
     */
    public void toggleFavourite(final Context context, FollowingsWork work) {
        if (favouritePresenter != null) {
            favouritePresenter.toggleFavourite(context, work.getWorkId(), null);
        }
    }

    /**
     * One callback is registered for the life of the helper. On success it shows a toast, reports
     * a "facebook" share for lastWorkId and logs analytics. On cancel or error it only shows a
     * toast.
     */
    private void initFacebookShare(final Context context, final FragmentActivity activity) {
        callbackManager = SocialCallbackHolder.getInstance().getCallbackManager();
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(final Sharer.Result result) {
                        ToastUtil.showCenteredToast(activity,
                                activity.getString(R.string.sp_share_success));
                        trackWorkShare(context, "facebook");
                        AnalyticsTracker.logEvent("content_fb_share_success");
                    }

                    @Override
                    public void onCancel() {
                        ToastUtil.showCenteredToast(activity,
                                activity.getString(R.string.sp_share_cancel));
                    }

                    @Override
                    public void onError(final FacebookException error) {
                        ToastUtil.showCenteredToast(activity,
                                activity.getString(R.string.sp_share_error));
                    }
                });
    }

    /**
     * Reports a share through CommentManager for the work last passed to shareWork. Nothing is
     * sent while no share has started or when the type is null.
     */
    private void trackWorkShare(final Context context, final String shareType) {
        if (shareType == null) {
            return;
        }

        if (lastWorkId != null) {
            CommentManager.getInstance().sendComment(context, lastWorkId, shareType);
        }
    }

    /**
     * Asks the server, off the main thread, to count one listen, then handles the reply on the
     * main thread. Only a reply with code 0 has any effect.
     */
    public void playWork(final FollowingsWork work) {
        final String workId = work.getWorkId();

        ServiceManager.INS.getMideNixService()
                .countListen(workId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<Object>() {
                    @Override
                    public void onResponse(final ServerResponse<Object> response) throws Exception {
                        if (response.getCode() == 0) {
                            // The current user's own view counter rises by 1 only when they own
                            // the work being played.
                            if (UserSession.getInstance().isCurrentUser(
                                    FollowingWorkAdapter.getWorkOwnerId(work))) {
                                UserSession.getInstance().changeViewCount(1);
                            }

                            // The event carries the item's listen number plus one, so a work
                            // showing 41 listens is announced with 42. The work object itself is
                            // left unchanged.
                            EventNotifier.getInstance().post(new CountedEvent(workId,
                                    FollowingWorkAdapter.getWorkOwnerId(work), work.getListenNum() + 1));
                            AnalyticsTracker.logEvent("content_play");

                            if (playListener != null) {
                                playListener.onPlayCounted();
                            }
                            // The extra activation event is logged only while the
                            // "user_active_listen" flag is on.
                            if (FlagStore.getInstance().isFlagEnabled("user_active_listen")) {
                                AnalyticsTracker.logEvent("picks_play_activate");
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(final Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Null when logged out, so callers must check the result before reading user fields.
     */
    public User getCurrentUser() {
        return UserSession.getInstance().isLoggedIn() ? UserSession.getInstance().getUser() : null;
    }
}
