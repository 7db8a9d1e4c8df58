/*
 * Base for activities that offer Facebook login. It creates a FacebookLoginPresenter in onCreate,
 * forwards every activity result to it, and clears its auth listener in onDestroy. Subclasses call
 * loginWithFacebook, whose callback opens InfoRefineActivity with the returned nickname and avatar
 * when the account needs refining, and otherwise calls leaveToMain.
 */
package com.dalvotix.ui.user;

import android.content.Intent;
import android.os.Bundle;

import com.karaoke.boomsing.R;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.session.Callback;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.ui.common.BaseActivity;
import com.dalvotix.ui.presenter.FacebookLoginPresenter;
import com.dalvotix.view.ToastUtil;

public abstract class SocialLoginActivity extends BaseActivity {
    private FacebookLoginPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new FacebookLoginPresenter();
    }

    /**
     * presenter is set in onCreate, so this must not run before it.
     */
    protected void loginWithFacebook() {
        presenter.loginWithFacebook(SocialLoginActivity.this, new FacebookLoginPresenter.LoginCallback() {
            @Override
            public void onSuccess(boolean needRefine, String nickName, String avatar) {
                if (needRefine) {
                    Bundle bundle = new Bundle();
                    bundle.putString("nickname", nickName);
                    bundle.putString("avatar", avatar);
                    // The source value "thirdLogin" is passed along with the profile values for
                    // InfoRefineActivity to read.
                    bundle.putString("source", "thirdLogin");
                    ActivityNavigator.startActivity(SocialLoginActivity.this, InfoRefineActivity.class, bundle);
                } else {
                    leaveToMain(SocialLoginActivity.this);
                }
            }

            @Override
            public void onCancel() {
                ToastUtil.showCenteredToast(SocialLoginActivity.this, getString(R.string.sp_cancel));
            }

            @Override
            public void onError(String msg) {
                ToastUtil.showCenteredToast(getApplicationContext(), msg);
            }

            @Override
            public void onFailed() {
                // On failure a dialog offers a retry: confirming calls loginWithFacebook again
                // with a new callback, and cancel just closes the dialog. The failure event is
                // logged when the dialog is shown.
                CommonDialog.create(getString(R.string.sp_facebook_login_failed_try_again),
                        getString(R.string.sp_delete_dialog_confirm),
                        getString(R.string.sp_delete_dialog_cancel),
                        new Callback<Object>() {
                            @Override
                            public void accept(Object obj) {
                                loginWithFacebook();
                            }
                        }, null)
                        .show(SocialLoginActivity.this.getSupportFragmentManager(), null);
                AnalyticsTracker.logEvent("log_in_fb_connection_fail_pop");
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded for every request code, after the superclass has handled them.
        presenter.onActivityResult(SocialLoginActivity.this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.clearAuthListener(SocialLoginActivity.this);
    }

}
