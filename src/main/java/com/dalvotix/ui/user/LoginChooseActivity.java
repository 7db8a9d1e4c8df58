/*
 * Shows the available login methods. Facebook login goes through the inherited SocialLoginActivity
 * flow, and two other buttons open LoginMobileActivity with different sp_user_system values. Each
 * of the three login buttons checks connectivity first, shows a toast when offline, and otherwise
 * records a one-time tracking event. On first launch the back icon becomes a close icon and the
 * sign-up link appears. Closing the page, by back or finish, restarts MainActivity when the intent
 * carries is_restart.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.karaoke.boomsing.R;
import com.dalvotix.MainApplication;
import com.dalvotix.MyPreference;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.utils.NetworkUtils;

/**
 * 登录方式选择
 */

public class LoginChooseActivity extends SocialLoginActivity implements
		View.OnClickListener {

	private ImageView backView;
	private View signUpView;
	private View facebookButton;
	private View signPlusButton;
	private View boomPlayButton;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login_choose;
	}

	@Override
	protected boolean isFullScreen() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backView = (ImageView) findViewById(R.id.back);
		signUpView = findViewById(R.id.sign_up);
		facebookButton = findViewById(R.id.login_facebook);
		signPlusButton = findViewById(R.id.login_sing_plus);
		boomPlayButton = findViewById(R.id.login_boom_play);
		// A static flag in MainApplication decides whether the third login button is shown.
		boomPlayButton.setVisibility(MainApplication.hideBoomPlayLogin?View.GONE:View.VISIBLE);
		backView.setOnClickListener(this);
		signUpView.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
		signPlusButton.setOnClickListener(this);
		boomPlayButton.setOnClickListener(this);
		// The sign-up link is made visible only here, on first launch.
		if (CommonUtils.isFirstLaunch(this)) {
			backView.setImageResource(R.drawable.song_close);
			signUpView.setVisibility(View.VISIBLE);
		}
		CommonUtils.trackOnce(this, "log_in_page_open");
	}

	@Override
	public void onClick(View v) {
		if (v == backView) {
			finish();
		} else if (v == signUpView) {
			ActivityNavigator.startActivity(this, SignChooseActivity.class);
		}else if (v == facebookButton) {
			if(!NetworkUtils.isNetworkAvailable(this)){
				NetworkDialogs.showNetworkToast(this);
				return;
			}
			loginWithFacebook();
			CommonUtils.trackOnce(this,"first_open_log_in_fb_touch");
		}else if (v == signPlusButton) {
			if(!NetworkUtils.isNetworkAvailable(this)){
				NetworkDialogs.showNetworkToast(this);
				return;
			}
			Bundle bundle = new Bundle();
			// The two mobile-login buttons differ only in this sp_user_system value and their
			// tracking event name.
			bundle.putInt("sp_user_system",4097);
			// Before the new LoginMobileActivity starts, finishAllOfClass is asked to close any
			// that are already open.
			ActivityNavigator.getInstance().finishAllOfClass(
					LoginMobileActivity.class);
			ActivityNavigator.startActivity(this,
					LoginMobileActivity.class,bundle);
			CommonUtils.trackOnce(this,"log_in_midenix_touch");
		}else if (v == boomPlayButton) { 
			if(!NetworkUtils.isNetworkAvailable(this)){
				NetworkDialogs.showNetworkToast(this);
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("sp_user_system",4112);
			ActivityNavigator.getInstance().finishAllOfClass(
					LoginMobileActivity.class);
			ActivityNavigator.startActivity(this,
					LoginMobileActivity.class,bundle);
			CommonUtils.trackOnce(this,"log_in_boomplay_touch");
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		// With is_restart, the page hands off to ActivityNavigator.restartActivity with
		// MainActivity instead of calling super.finish.
		if (getIntent().getBooleanExtra("is_restart", false)) {
			ActivityNavigator.restartActivity(this, MainActivity.class);
		} else {
			super.finish();
		}
	}
}
