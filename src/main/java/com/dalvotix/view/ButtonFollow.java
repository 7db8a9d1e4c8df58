/*
 * Image button that shows and toggles whether the signed-in user follows a bound user. bindUser
 * merges the shared FlagCache map into the user before picking the icon; a click either starts
 * login or sends a follow or unfollow request, confirming unfollows when hosted in an Activity. On
 * success the user's flag flips, is written back to FlagCache so other buttons agree on their next
 * bind, the icon updates, the session's following count changes and analytics are logged; failures
 * only reach the listener.
 */
package com.dalvotix.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.karaoke.boomsing.R;
import com.dalvotix.FlagCache;
import com.dalvotix.StyleableRes;
import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.common.event.EventNotifier;
import com.dalvotix.common.event.payload.FlaggedEvent;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.common.LoginProcedure;
import com.dalvotix.utils.DialogUtil;

import io.reactivex.Observable;

public class ButtonFollow extends AppCompatImageView implements View.OnClickListener {

    private FollowAbleUser user;
    private int defaultIconRes;

    public interface OnFollowListener {
        void onFollowResult(FollowAbleUser user, boolean success);

        void onUnfollowResult(FollowAbleUser user, boolean success);

        void onLoginComplete();
    }

    public ButtonFollow(Context context) {
        this(context, null);
    }

    public ButtonFollow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonFollow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClick(context);
        TypedArray ta = null;
        ta = context.obtainStyledAttributes(attrs, StyleableRes.StyleableAttrs.ButtonFollow);
        if (ta != null) {
            // Index 0 of the styleable holds an optional icon reference; 0 means none, and the
            // built-in follow drawable is used instead.
            defaultIconRes = ta.getResourceId(0, 0);
            ta.recycle();
        }


    }

    private void setupClick(Context context) {
        setOnClickListener(this);
    }

    public void bindUser(FollowAbleUser user) {
        this.user = user;
        syncFollowState(user);
        updateIcon();
    }

    private void syncFollowState(FollowAbleUser user) {
        // Flags cached from earlier follow actions override whatever the user object was loaded
        // with.
        if (user != null && FlagCache.flags.containsKey(user.getId())) {
            user.setFollowing(FlagCache.flags.get(user.getId()));
        }
    }

    private void updateIcon() {
        // With no bound user the current image is left unchanged.
        if (user != null) {
            if (!UserSession.getInstance().isLoggedIn()) {// 未登录
                if (defaultIconRes != 0)
                    setImageResource(defaultIconRes);
                else
                    setImageResource(R.drawable.follow);
                return;
            }
            // Not following shows the follow icon; following shows the mutual icon when the user
            // also follows back, otherwise the followed icon.
            if (!user.isFollowing()) {// 否：未关注，关注
                if (defaultIconRes != 0)
                    setImageResource(defaultIconRes);
                else setImageResource(R.drawable.follow);
            } else {
                // 互关
                if (user.isFollower()) {
                    setImageResource(R.drawable.follow_each_other);
                } else {
                    setImageResource(R.drawable.followed);
                }
            }
        }
    }

    private OnFollowListener followListener;

    @Override
    public void onClick(View v) {
        if (user == null) return;
        if (!UserSession.getInstance().isLoggedIn()) {// 未登录
            // Login starts only when the context is an android.support.v4.app.FragmentActivity; otherwise the
            // click does nothing.
            if (getContext() instanceof android.support.v4.app.FragmentActivity) {
                LoginProcedure.INS.login((android.support.v4.app.FragmentActivity) getContext(), new LoginProcedure.Callback() {
                    @Override
                    public void onLoginSuccess() {
                        // Login success only notifies the listener; the follow itself is not
                        // retried here.
                        if (followListener != null)
                            followListener.onLoginComplete();
                    }
                });
            }
            return;
        }

        if (user.isFollowing()) {// 已关注，取消关注
            toggleFollow(true);
        } else {
            toggleFollow(false);
        }

    }

    private void toggleFollow(final boolean isUnfollow) {
        // The request is only built here; nothing subscribes until sendFollowRequest, so
        // cancelling the confirm dialog never subscribes to it.
        Observable<ServerResponse<Object>> request;
        if (isUnfollow) {
            request = ServiceManager.INS.getMideNixService().unfollowUser(user.getId());
        } else {
            request = ServiceManager.INS.getMideNixService().followUser(user.getId());
        }
        if (isUnfollow) {
            // Non-Activity contexts skip the confirmation and unfollow straight away.
            if (getContext() instanceof Activity) {
                final ConfirmDialog dialog = new ConfirmDialog(getContext(), getContext().getString(R.string.sp_sure_to_unfollow), "", "");//确定要取消关注吗
                dialog.show();
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                        sendFollowRequest(isUnfollow, request, user.getId());
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                // Outside taps can't dismiss it, so only confirm or cancel closes the dialog.
                dialog.setCanceledOnTouchOutside(false);
            } else {
                sendFollowRequest(isUnfollow, request, user.getId());
            }

        } else {
            sendFollowRequest(isUnfollow, request, user.getId());
        }

    }

    private void sendFollowRequest(final boolean isUnfollow, final Observable<ServerResponse<Object>> request, final String userId) {
        // The progress dialog is dismissed in both the response and the error callback.
        final ProgressDialog progress = DialogUtil.showDialog(getContext(), getResources().getString(R.string.sp_submit));
        // The call runs on the IO scheduler and its callbacks on the main thread, where the icon
        // and dialog updates happen.
        request.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ServerResponseConsumer<Object>() {
            @Override
            protected void onResponse(ServerResponse<Object> response) throws Exception {
                DialogUtil.dismissDialog(progress);
                // Code 0 is the only success; any other code leaves the user's flag and the cache
                // unchanged.
                if (response.getCode() == 0) {
                    user.setFollowing(!isUnfollow);
                    FlagCache.flags.put(user.getId(), user.isFollowing());
                    updateIcon();
                    if (followListener != null) {
                        if (isUnfollow) {
                            followListener.onUnfollowResult(user, true);
                        } else {
                            followListener.onFollowResult(user, true);
                        }
                        // The FlaggedEvent is posted only when a listener is set, since the post
                        // sits inside that check.
                        EventNotifier.getInstance().post(new FlaggedEvent(userId, !isUnfollow));
                    }
                    if (isUnfollow) {
                        // The session's following count moves by one in the matching direction.
                        UserSession.getInstance().changeFollowingCount(-1);
                        AnalyticsTracker.logEvent("follow_cancel_success");
                    } else {
                        UserSession.getInstance().changeFollowingCount(1);
                        AnalyticsTracker.logEvent("follow_success");
                    }
                } else {
                    if (followListener != null) {
                        if (isUnfollow) {
                            followListener.onUnfollowResult(user, false);
                        } else {
                            followListener.onFollowResult(user, false);
                        }

                    }
                }
            }
        }, new ErrorConsumer() {
            @Override
            public void handleError(Throwable throwable) throws Exception {
                // An error reports failure to the listener just as a non-zero code does.
                DialogUtil.dismissDialog(progress);
                if (followListener != null) {
                    if (isUnfollow) {
                        followListener.onUnfollowResult(user, false);
                    } else {
                        followListener.onFollowResult(user, false);
                    }

                }
            }
        });
    }

    public void setOnFollowListener(OnFollowListener l) {
        this.followListener = l;
    }
}
