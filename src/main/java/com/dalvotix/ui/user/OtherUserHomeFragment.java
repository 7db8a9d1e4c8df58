/*
 * Profile screen for another user, built on UserProfileFragment. It loads the user named by the
 * "userId" argument from the server, keeps the result in profileUser, and fills in the header,
 * follow controls, and works and collaboration counts. Follow state can change in three ways: a
 * load, a FlaggedEvent from the observed user events, or the follow button. Each one ends in
 * refreshFollowState, which redraws the collapsed operate bar. That bar appears only when the app
 * bar is fully collapsed, and it offers chat and a follow toggle that reuses the follow button's
 * own click logic.
 */
package com.dalvotix.ui.user;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.common.event.payload.CountedEvent;
import com.dalvotix.common.event.payload.FlaggedEvent;
import com.dalvotix.im.ImHelper;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.common.LoginProcedure;
import com.dalvotix.utils.DialogUtil;
import com.dalvotix.view.ButtonFollow;
import com.dalvotix.view.ToastUtil;
import com.dalvotix.view.gift.GiftShowView;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.Observable;

/**
 * 其他用户个人主页
 */
public class OtherUserHomeFragment extends UserProfileFragment {
    private ImageView wechatIcon;
    private ButtonFollow followButton;
    private GiftShowView giftShowView;
    private RelativeLayout operateBar;
    private RelativeLayout wechatOperateBar;
    private RelativeLayout followOperateBar;
    private ImageView followIcon;
    private TextView followText;
    private ImageView backButton;

    /**
     * Null until the first successful load. The chat, follow-event and view-count paths check for
     * null, but refreshFollowState needs it set whenever the user is logged in.
     */
    private FollowAbleUser profileUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments containing "userId", or this throws. An
        // empty or missing id skips the initial load entirely.
        userId = getArguments().getString("userId");
        if (ValidationUtils.isNonEmptyString(userId)) {
            loadUser(userId, false, null);
        }
    }

    /**
     * Holds only the most recent request, because each loadUser call overwrites it. Disposing it
     * when the view is destroyed stops a pending response from reaching views that no longer
     * exist.
     */
    private io.reactivex.disposables.Disposable requestDisposable;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
    }

    @Override
    protected void onRefreshRequested() {
        // Both outcomes do the same cleanup, so a failed load ends the refresh like a successful
        // one. A response with a non-zero code calls onFailure.
        loadUser(userId, false, new UserLoadListener() {
            @Override
            public void onSuccess() {
                refreshLayout.finishRefreshing();
                applyHeaderScale(0);
            }

            @Override
            public void onFailure() {
                refreshLayout.finishRefreshing();
                applyHeaderScale(0);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.other_user_home;
    }

    @Override
    protected void initViews(View view) {
        wechatIcon = (ImageView) view.findViewById(R.id.id_wechat_iv);
        followButton = (ButtonFollow) view.findViewById(R.id.id_buttonFollow);
        giftShowView = (GiftShowView) view.findViewById(R.id.id_giftShow);
        operateBar = (RelativeLayout) view.findViewById(R.id.id_operatebar_rl);
        wechatOperateBar = (RelativeLayout) view.findViewById(R.id.id_operatebar_wechat_rl);
        followOperateBar = (RelativeLayout) view.findViewById(R.id.id_operatebar_follow_rl);
        followIcon = (ImageView) view.findViewById(R.id.id_ob_follow_iv);
        followText = (TextView) view.findViewById(R.id.id_ob_follow_tv);
        backButton = (ImageView) view.findViewById(R.id.id_backBtn);


        wechatIcon.setOnClickListener(this);
        wechatOperateBar.setOnClickListener(this);
        followOperateBar.setOnClickListener(this);
        view.findViewById(R.id.singer_level_box).setOnClickListener(this);
        view.findViewById(R.id.wealth_level_box).setOnClickListener(this);
        backButton.setOnClickListener(this);

        loadDefaultAvatar();
    }

    @Override
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.id_backBtn) {
            getActivity().finish();
        } else if (id == R.id.id_wechat_iv) {
            startChat();
        } else if (id == R.id.id_operatebar_wechat_rl) {
            startChat();
        } else if (id == R.id.id_operatebar_follow_rl) {
            toggleFollowFromBar();
        }
    }

    @Override
    public void onAppBarOffset(int verticalOffset, int height) {
        // The bar shows once the scroll offset reaches the full app-bar height. With height 600,
        // an offset of −600 shows it and −599 hides it.
        if (Math.abs(verticalOffset) >= height) {
            operateBar.setVisibility(View.VISIBLE);
        } else {
            operateBar.setVisibility(View.GONE);
        }
    }

    /**
     * Callback for the outcome of loadUser. Server errors, non-zero response codes and exceptions
     * all lead to onFailure.
     */
    public interface UserLoadListener {
        void onSuccess();

        void onFailure();
    }

    @Override
    public void onUserChanged(Observable o, Object arg) {
        // Follow-state events apply only after profileUser has loaded, and only when they name this
        // profile's user.
        if (arg instanceof CountedEvent) {
            // The CountedEvent label is treated as a user id, and only an event naming this
            // profile's user bumps the shown view count.
            updateViewCount(((CountedEvent) arg).getLabel());
        } else if (arg instanceof FlaggedEvent && profileUser != null) {
            FlaggedEvent event = (FlaggedEvent) arg;
            if (event.getLabel().equals(profileUser.getId())) {
                // Copies the new follow flag into the cached user, then rebinds the button so the
                // button and the bar both reflect it.
                profileUser.setFollowing(event.isEnabled());
                followButton.bindUser(profileUser);
                refreshFollowState();
            }
        }
    }

    @Override
    public boolean isSelfProfile() {
        return false;
    }

    /**
     * Rebinds the follow button to the current profileUser and attaches a listener. That listener
     * only shows a toast on failed follow or unfollow. Success needs no toast, because the follow
     * change arrives through FlaggedEvent.
     */
    @Override
    public void onDataLoaded() {
        followButton.bindUser(profileUser);
        followButton.setOnFollowListener(new ButtonFollow.OnFollowListener() {
            @Override
            public void onFollowResult(FollowAbleUser user, boolean success) {
                if (!success) {
                    ToastUtil.showCenteredToast(getContext(), getString(R.string.sp_follow_fail));
                }
            }

            @Override
            public void onUnfollowResult(FollowAbleUser user, boolean success) {
                if (!success) {
                    ToastUtil.showCenteredToast(getContext(), getString(R.string.sp_follow_cancel_fail));
                }
            }

            @Override
            public void onLoginComplete() {
            }
        });
        refreshFollowState();
    }

    /**
     * This shows the loaded count plus one without refetching. For example, 41 shows 42. profileUser is
     * not changed, so repeated events keep showing 42.
     */
    private void updateViewCount(String userId) {
        if (this.userId != null && this.userId.equals(userId)) {
            if (profileUser != null) {
                // Adds one to the count from the last load instead of counting events.
                viewsText.setText((profileUser.getViewCount() + 1) + "");
            }
        }
    }

    private void startChat() {
        if (!UserSession.getInstance().isLoggedIn()) {
            LoginProcedure.INS.login(getActivity(), new LoginProcedure.Callback() {
                @Override
                public void onLoginSuccess() {
                    // After login, the profile is reloaded with a progress dialog so the follow
                    // and friend flags reflect the new session. The chat does not open by itself,
                    // so the user taps again.
                    loadUser(userId, true, null);
                }
            });
        } else {
            // profileUser stays null until a load succeeds, so taps before that do nothing.
            if (profileUser == null) {
                return;
            }
            ImHelper.INS.openChat(getActivity(), profileUser.getId(), profileUser.getNickName(), profileUser.getAvatar());
        }
    }

    private void toggleFollowFromBar() {
        // The bar and the follow button share one code path for login checks, requests and
        // callbacks.
        followButton.onClick(followButton.getRootView());
    }

    /**
     * Logged out or not following shows follow. Following only shows following. Mutual shows the
     * each-other icon. When logged in, profileUser must be non-null.
     */
    private void refreshFollowState() {
        if (!UserSession.getInstance().isLoggedIn()) {
            followIcon.setImageResource(R.drawable.follow1_follow);
            followText.setText(R.string.sp_follow);
            return;
        }
        // The checks run in order. Not following always shows "follow", even when the other user
        // follows back. The each-other icon needs both isFollowing and isFollower.
        if (!profileUser.isFollowing()) {
            followIcon.setImageResource(R.drawable.follow1_follow);
            followText.setText(R.string.sp_follow);
            return;
        }

        if (!profileUser.isFollower()) {
            followIcon.setImageResource(R.drawable.follow1_followed);
            followText.setText(R.string.sp_following);
            return;
        }

        followIcon.setImageResource(R.drawable.follow1_each_other);
        followText.setText(R.string.sp_following);
    }

    /**
     * The dialog exists only when showProgress is true, and both outcomes dismiss it. A non-zero
     * code changes nothing else and calls onFailure.
     */
    private void loadUser(String userId, boolean showProgress, final UserLoadListener listener) {
        final Dialog dialog;
        if (showProgress) {
            dialog = DialogUtil.showDialog(getContext(), getString(R.string.sp_requesting));
        } else {
            dialog = null;
        }
        requestDisposable = ServiceManager.INS.getMideNixService()
                .getUserInfoById(userId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<FollowAbleUser>() {
                    @Override
                    public void onResponse(ServerResponse<FollowAbleUser> serverResponse) throws Exception {
                        DialogUtil.dismissDialog(dialog);
                        if (serverResponse.getCode() == 0) {
                            profileUser = serverResponse.getData();
                            // The friend sub-object, when present, overrides the top-level follow
                            // flags. Without it, the flags stay as the server sent them.
                            if (profileUser.getFriend() != null) {
                                profileUser.setFollowing(profileUser.getFriend().isIsFollowing());
                                profileUser.setFollower(profileUser.getFriend().isIsFollower());
                            }

                            if (collabsFragment != null) {
                                collabsFragment.setUser(profileUser);
                            }
                            // bindUser and the listener's onSuccess run before the tab counts are
                            // set, so a refresh ends before the counts update.
                            bindUser(profileUser);
                            if (listener != null) {
                                listener.onSuccess();
                            }

                            if (worksFragment != null) {
                                // The works tab shows total works minus chorus starts, which go to
                                // the collaboration tab. For example, 30 works with 8 chorus
                                // starts gives 22 works and 8 collaborations.
                                worksFragment.setWorkCount(profileUser.getWorkCount() - profileUser.getWorkChorusStart());
                            }
                            if (collabsFragment != null) {
                                collabsFragment.setChorusStart(profileUser.getWorkChorusStart());
                            }
                        } else if (listener != null) {
                            listener.onFailure();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        DialogUtil.dismissDialog(dialog);
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                });
    }
}
