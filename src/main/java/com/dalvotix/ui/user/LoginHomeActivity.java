/*
 * Entry screen shown before login, which marks LoginProcedure with the entry type when it is
 * created. From here the user can open the login method list, skip to the main screen, log in with
 * Facebook, register, or read the terms and privacy pages in a WebPageActivity. Unlike the login
 * choice screen, it returns true from shouldRequestPermissions.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.view.View;

import com.karaoke.boomsing.R;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.constants.UrlConst;
import com.dalvotix.ui.common.LoginProcedure;
import com.dalvotix.utils.NetworkUtils;

public class LoginHomeActivity extends SocialLoginActivity implements View.OnClickListener {

    @Override protected boolean isFullScreen() {
        return true;
    }

    @Override protected boolean shouldRequestPermissions() {
        return true;
    }

    @Override protected int getLayoutId() {
        return R.layout.user_loign_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.skip).setOnClickListener(this);
        findViewById(R.id.facebookContain).setOnClickListener(this);
        findViewById(R.id.sign_up).setOnClickListener(this);
        findViewById(R.id.id_terms).setOnClickListener(this);
        findViewById(R.id.id_policy).setOnClickListener(this);
        // Set on every creation, before any tap, so any login started from this screen carries the
        // entry type.
        LoginProcedure.INS.setType(LoginProcedure.Type.entry);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                ActivityNavigator.startActivity(this, LoginChooseActivity.class);
                break;
            case R.id.skip:
                // Skip goes straight to the main screen through leaveToMain, without logging in.
                leaveToMain(this);
                break;
            case R.id.facebookContain:
                // Facebook login and registration both need the network; when offline, a toast
                // shows and the tap ends without tracking.
                if(!NetworkUtils.isNetworkAvailable(this)){
                    NetworkDialogs.showNetworkToast(this);
                    return;
                }
                loginWithFacebook();
                CommonUtils.trackOnce(this,"first_open_log_in_fb_touch");
                break;

            case R.id.sign_up: {
                if(!NetworkUtils.isNetworkAvailable(this)){
                    NetworkDialogs.showNetworkToast(this);
                    return;
                }
                ActivityNavigator.startActivity(this, RegisterActivity.class);
                CommonUtils.trackOnce(this,"first_open_log_in_phone_touch");
                break;
            }
            // Terms and policy both reuse WebPageActivity, passing the page title and URL under
            // the title and url keys.
            case R.id.id_terms:
                Bundle termsArgs = new Bundle();
                termsArgs.putString("title", getString(R.string.sp_terms_of_service));
                termsArgs.putString("url", UrlConst.termsOfServiceUrl);
                ActivityNavigator.startActivity(this, WebPageActivity.class, termsArgs);
                break;
            case R.id.id_policy:
                Bundle policyArgs = new Bundle();
                policyArgs.putString("title", getString(R.string.sp_privacy_policy));
                policyArgs.putString("url", UrlConst.privacyPolicyUrl);
                ActivityNavigator.startActivity(this, WebPageActivity.class, policyArgs);
                break;
        }
    }
}
