/*
 * Builds the social screen: a top bar with back and search buttons, a Facebook connect row that
 * swaps for a Facebook-friends row once FB_LOGIN is granted, an invite row, and a recommendation
 * area below them. onCreate binds the views and then places RecommendPanelFragment in the
 * id_following_home container. If that panel reports it is empty, a RecommendUsersFragment takes
 * its place, and the scroll view asks it for more users at the bottom. Facebook login goes through
 * the AuthHandler fetched from AuthorityFactory.INS: onClick installs a listener and calls
 * authorize, onActivityResult forwards the result to the Facebook callback manager, and onDestroy
 * clears the listener.
 */
package com.dalvotix.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.karaoke.boomsing.R;
import com.dalvotix.auth.AuthHandler;
import com.dalvotix.auth.AuthListener;
import com.dalvotix.auth.AuthPermission;
import com.dalvotix.auth.AuthorityFactory;
import com.dalvotix.auth.FacebookAuthHandler;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.ui.community.RecommendPanelFragment;
import com.dalvotix.ui.community.RecommendUsersFragment;
import com.dalvotix.ui.community.SearchUserActivity;
import com.dalvotix.view.MyScrollview;
import com.dalvotix.view.ToastUtil;
import com.dalvotix.view.TopBar;

public class UserSocialActivity extends BaseActivity implements View.OnClickListener {
    private TopBar topBar;
    private MyScrollview scrollView;
    private View facebookAuthBox;
    private View facebookAuthButton;
    private View facebookFriendsBox;
    private View inviteFriendsBox;
    /**
     * Null until the panel reports it is empty, and the scroll listener checks for that, so paging
     * only starts once the replacement fragment exists.
     */
    private RecommendUsersFragment recommendNoFollowedFragment;
    private RecommendPanelFragment recommendPanelFragment;
    private int pageSize = 10;
    private FragmentManager fragmentManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        AnalyticsTracker.logEvent("invite_page_open");
        fragmentManager = getSupportFragmentManager();
        recommendPanelFragment = new RecommendPanelFragment();
        recommendPanelFragment.setEmptyListener(new RecommendPanelFragment.EmptyListener() {
            @Override
            public void onEmpty() {
                // No recommendations: show users that are not followed yet instead
                recommendNoFollowedFragment=new RecommendUsersFragment();

                Bundle bundle = new Bundle();
                bundle.putBoolean(RecommendUsersFragment.HIDDEN_FIND_BUTTON_KEY, true);
                recommendNoFollowedFragment.setArguments(bundle);
                // Replaces the panel in the same container, so only one of the two fragments is
                // shown at a time. commitAllowingStateLoss lets the swap go through even if the
                // empty callback arrives after the activity state was saved, where a plain commit
                // would throw.
                fragmentManager.beginTransaction().replace(R.id.id_following_home,recommendNoFollowedFragment,
                        "recommendNoFollowedUserFragment").commitAllowingStateLoss();
            }
        });
        fragmentManager.beginTransaction().replace(R.id.id_following_home,recommendPanelFragment,
                "recommendUsersFragment").commitAllowingStateLoss();
       }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_social;
    }

    private void initViews() {
        topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setLeftBtnImageRes(R.drawable.back);
        topBar.setRightBtnImageRes(R.drawable.search);
        topBar.setTitleText(getString(R.string.sp_user_social));
        topBar.setLeftBtnClickListener(this);
        topBar.setRightBtnClickListener(this);
        scrollView=(MyScrollview)findViewById(R.id.id_scrollview);

        facebookAuthBox = findViewById(R.id.facebook_auth_box);
        facebookAuthButton = findViewById(R.id.facebook_auth);
        facebookAuthButton.setOnClickListener(this);

        facebookFriendsBox = findViewById(R.id.facebook_friends_box);
        facebookFriendsBox.setOnClickListener(this);

        inviteFriendsBox = findViewById(R.id.invite_friends_box);
        inviteFriendsBox.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        AuthHandler authHandler = AuthorityFactory.INS.getHandler(this,
                4097);
        // The FB_LOGIN check decides which Facebook row is visible: an authorized user sees the
        // friends row, anyone else sees the connect button.
        if (authHandler.hasPermission(this, AuthPermission.FB_LOGIN)) {
            facebookAuthBox.setVisibility(View.GONE);
            facebookFriendsBox.setVisibility(View.VISIBLE);
        } else {
            facebookAuthBox.setVisibility(View.VISIBLE);
            facebookFriendsBox.setVisibility(View.GONE);
        }

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v,  int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Reached the bottom: load the next page
                if(scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()
                        && recommendNoFollowedFragment != null){
                    recommendNoFollowedFragment.loadMore();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_btn) {
            finish();
        } else if (v.getId() == R.id.right_btn) {
            ActivityNavigator.startActivity(this, SearchUserActivity.class);
        } else if (v == facebookAuthButton || v == facebookFriendsBox) {
            // Permission is checked again at click time because the state read in initViews may be
            // stale. With FB_LOGIN already granted, the user goes straight to
            // FacebookFriendsActivity and no login starts.
            final AuthHandler authHandler = AuthorityFactory.INS.getHandler(this,
                    4097);
            if (authHandler.hasPermission(this, AuthPermission.FB_LOGIN)) {

                ActivityNavigator.startActivity(this, FacebookFriendsActivity.class);
                return;
            }

            // The listener is set before authorize so the result callbacks have a target, and it
            // stays on the handler until onDestroy clears it.
            authHandler.setListener(new AuthListener() {
                @Override
                public void onSuccess(AuthPermission permission) {
                    AnalyticsTracker.logEvent("follow_fb_auth_friend_success");
                    final CommonDialog dialog = new CommonDialog();
                    Bundle bundle = new Bundle();
                    String result = getString(R.string.sp_facebook_associated);
                    bundle.putString("song_dialog_content", result);
                    bundle.putString("song_dialog_positce_btn", getString(R.string.sp_ok));
                    dialog.setArguments(bundle);
                    dialog.setButtonListener(new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onPositive() {
                            dialog.dismissAllowingStateLoss();
                            // Swaps the rows the same way initViews does for an authorized user,
                            // so the screen matches the new permission without being recreated.
                            facebookAuthBox.setVisibility(View.GONE);
                            facebookFriendsBox.setVisibility(View.VISIBLE);
                            ActivityNavigator.startActivity(UserSocialActivity.this, FacebookFriendsActivity.class);
                            return;
                        }

                        @Override
                        public void onNegative() {
                            dialog.dismissAllowingStateLoss();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "facebookAssociated");
                }

                @Override
                public void onError(AuthPermission permission, String msg) {
                    ToastUtil.showCenteredToast(UserSocialActivity.this, getString(R.string.sp_authorize_error));
                }

                @Override
                public void onCancel(AuthPermission permission) {
                    ToastUtil.showCenteredToast(UserSocialActivity.this, getString(R.string.sp_authorize_cancel));
                }
            });
            // Starts the login flow, whose result comes back through onActivityResult below.
            authHandler.authorize(this, AuthPermission.FB_LOGIN);
        } else if (v == inviteFriendsBox) {
            ActivityNavigator.startActivity(this, InviteFriendsActivity.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AuthHandler authHandler = AuthorityFactory.INS.getHandler(this,
                4097);
        // The Facebook SDK delivers login results through its CallbackManager, so this forward is
        // what lets the listener set in onClick fire. Handlers of other types get nothing here.
        if (authHandler instanceof FacebookAuthHandler) {
            ((FacebookAuthHandler) authHandler).getCallbackManager()
                    .onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the listener installed in onClick, which refers to this activity's views and
        // dialog.
        AuthorityFactory.INS.getHandler(this, 4097).clearListener();
    }
}
