/*
 * Sign-up choice screen whose layout and Facebook login come from SocialLoginActivity; it only
 * wires clicks and decides what is visible. onCreate binds every button to the same onClick. When
 * no last logged-in user id is stored, it shows the login button and the terms links and changes
 * the back icon to a close icon. onClick sends back to finish, login to LoginChooseActivity, and
 * terms or policy to WebPageActivity with a title and url. The Facebook and phone paths first
 * check the network.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.karaoke.boomsing.R;
import com.dalvotix.MyPreference;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.constants.UrlConst;
import com.dalvotix.utils.NetworkUtils;

public class SignChooseActivity extends SocialLoginActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View loginView = findViewById(R.id.login);
        loginView.setOnClickListener(this);
        ImageView backView = (ImageView) findViewById(R.id.back);
        backView.setOnClickListener(this);
        findViewById(R.id.sign_facebook).setOnClickListener(this);
        findViewById(R.id.sign_phone).setOnClickListener(this);
        findViewById(R.id.id_terms).setOnClickListener(this);
        findViewById(R.id.id_policy).setOnClickListener(this);

        //if not log in
        if (!MyPreference.INS.hasLastLoggedInUserId()) {
            // With no stored last user id, the back button keeps calling finish() but shows a
            // close icon, and the login and terms links are revealed; otherwise they keep their
            // layout visibility.
            backView.setImageResource(R.drawable.song_close);
            //show the login button
            loginView.setVisibility(View.VISIBLE);
            // show terms and policy
            findViewById(R.id.id_termsWrap).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // All six views from onCreate share this listener, so each id needs its own case; an id
        // with no case does nothing.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.login:
                ActivityNavigator.startActivity(this, LoginChooseActivity.class);
                break;
            case R.id.id_terms:
                Bundle term = new Bundle();
                term.putString("title", getString(R.string.sp_terms_of_service));
                term.putString("url", UrlConst.termsOfServiceUrl);
                ActivityNavigator.startActivity(this, WebPageActivity.class, term);
                break;
            case R.id.id_policy:
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.sp_privacy_policy));
                bundle.putString("url", UrlConst.privacyPolicyUrl);
                ActivityNavigator.startActivity(this, WebPageActivity.class, bundle);
                break;
            case R.id.sign_facebook:
                // The network check returns before login starts, so the tracking event below is
                // not recorded while offline.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    NetworkDialogs.showNetworkToast(this);
                    return;
                }
                loginWithFacebook();
                // The event is recorded only after loginWithFacebook has been called, and
                // trackOnce is given a key naming the first touch.
                CommonUtils.trackOnce(this, "first_open_log_in_fb_touch");
                break;
            case R.id.sign_phone:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    NetworkDialogs.showNetworkToast(this);
                    return;
                }
                // Phone sign-up goes through RegisterActivity after the same network guard as
                // Facebook.
                ActivityNavigator.startActivity(this, RegisterActivity.class);
                break;
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_choose;
    }

    @Override
    protected boolean isFullScreen() {
        // The parent activity is told to lay this screen out full screen.
        return true;
    }

}
