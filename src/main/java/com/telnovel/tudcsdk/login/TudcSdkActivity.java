/*
 * Host activity for the SDK's login fragments. setTheme reads login_behavior and open_id from the
 * launch intent before the content is set. onCreate shows a PlatformLoginFragment in
 * STATE_TUDC_LOGIN when the action is PLATFORM_ACTION, and finishes at once when there is no
 * action. Fragments end the activity through finishWithResult, finishWithCancel or
 * finishWithError, which write the loginresult, login_errmsg, login_user_name,
 * login_user_phone_url or cancel_code extras. Facebook and Twitter results are forwarded to the
 * visible fragment.
 */
package com.telnovel.tudcsdk.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Window;

import com.telnovel.tudcsdk.R;
import com.telnovel.tudcsdk.TudcSdk;
import com.telnovel.tudcsdk.fragment.BaseFragment;
import com.telnovel.tudcsdk.utils.SystemProps;
import com.facebook.internal.CallbackManagerImpl;

import java.util.List;

public class TudcSdkActivity extends FragmentActivity {

    private static String TAG = "TudcSdkActivity";
    private String openId;

    private FragmentManager fragmentManager;

    private BaseFragment currentFragment;

    /**
     * This default applies whenever the intent carries no login_behavior extra, and it keeps the
     * requested theme in setTheme.
     */
    private LoginBehavior loginBehavior = LoginBehavior.TUDCPLAMFORM_OR_SDKSLIENT_AUTHORIZE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tudc_activity_main);

        handleIntent();
    }

    private void handleIntent() {
        fragmentManager = getSupportFragmentManager();
        // The lookup happens before showFragment, whose commit is asynchronous, so currentFragment
        // is null on a first launch and is a restored fragment only after recreation.
        BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(TAG);

        // A missing intent or action finishes at once. Any action other than PLATFORM_ACTION shows
        // nothing.
        if (getIntent() == null || getIntent().getAction() == null) {
            finish();
        } else {
            if (getIntent().getAction().equals("com.tudc.platform.PLATFORM_ACTION")) {
                String third_appId = getIntent().getStringExtra("third_appid");
                showFragment(PlatformLoginFragment.newInstance(third_appId, PlatformLoginFragment.STATE_TUDC_LOGIN));
            }
        }

        currentFragment = fragment;
    }


    @Override
    public void onBackPressed() {
        // The default back handling runs only if no visible fragment returns true from checkReady
        // and the back stack is empty. With entries on the back stack, this method does nothing.
        BaseFragment fragment = findAuthorizeFragment();
        if ((fragment == null || !fragment.checkReady()) && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (currentFragment != null) {
            currentFragment.onConfigurationChanged(newConfig);
        }
    }

    /**
     * The fragment is added under TAG and replaces the container's contents in one transaction
     * recorded on the back stack. Calls before handleIntent has set fragmentManager are ignored.
     */
    public void showFragment(BaseFragment fragment) {
        if (fragmentManager != null) {
            fragmentManager
                    .beginTransaction()
                    .add(R.id.tudc_fragment_container,fragment , TAG)
                    .replace(R.id.tudc_fragment_container,fragment).addToBackStack(TAG)
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook and Twitter results (request code 140) go to the visible fragment only when the
        // matching app id or key is configured.
        if (!TextUtils.isEmpty(TudcSdk.getFacebookAppId()) && requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            findAuthorizeFragment().onActivityResult(requestCode, resultCode, data);
        }

        if (!TextUtils.isEmpty(TudcSdk.getTwitterKey()) && requestCode == 140) {
            findAuthorizeFragment().onActivityResult(requestCode, resultCode, data);
        }
    }



    /**
     * The framework calls setTheme with the manifest theme while launching the activity, so the
     * intent extras are read here, before onCreate. The two platform-authorize behaviors keep the
     * requested theme. Others use the SDK theme, or its status-bar variant on two specific
     * ro.product.name values.
     */
    @Override
    public void setTheme(int resid) {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getSerializableExtra("login_behavior") != null) {
                loginBehavior = (LoginBehavior) intent.getSerializableExtra("login_behavior");
            }
            try {
                // If open_id is not a String, the cast fails, the exception is ignored, and openId
                // stays unchanged.
                openId = (String) intent.getSerializableExtra("open_id");
            } catch (Exception e) {
            }
        }

        if (loginBehavior == LoginBehavior.TUDC_PLATFORM_AUTHORIZE || loginBehavior == LoginBehavior.TUDCPLAMFORM_OR_SDKSLIENT_AUTHORIZE) {
            super.setTheme(resid);
        } else {
            if ("itel_A12".equals(SystemProps.get("ro.product.name", " ")) || "S11Plus".equals(SystemProps.get("ro.product.name", " "))) {
                super.setTheme(R.style.AppThemeInSdkWithStatusBarNoColor);
            } else {
                super.setTheme(R.style.AppThemeInSdk);
            }
        }

    }

    /**
     * Returns the first visible fragment in the manager's list, cast to BaseFragment, or null when
     * none is visible.
     */
    public BaseFragment findAuthorizeFragment() {
        List<Fragment> list = getSupportFragmentManager().getFragments();
        if (list != null) {
            for (Fragment item : list) {
                if (item != null && item.isVisible()) {
                    return (BaseFragment) item;
                }
            }
        }
        return null;
    }

    /**
     * The extras are set as given, so null values are stored as null. setResult runs before finish
     * so the result reaches the caller.
     */
    public void finishWithResult(int resultCode, String st, String username, String avatarurl, String errMsg) {
        Intent intent = new Intent();
        intent.putExtra("loginresult", st);
        intent.putExtra("login_errmsg", errMsg);
        intent.putExtra("login_user_name", username);
        intent.putExtra("login_user_phone_url", avatarurl);
        setResult(resultCode, intent);
        finish();
    }


    /**
     * Only cancel_code is set, and the callers pass 0 when the reply had none.
     */
    public void finishWithCancel(int resultCode,int cancelCode) {
        Intent intent = new Intent();
        intent.putExtra("cancel_code", cancelCode);
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Error results carry st and errMsg, with empty username and avatar values.
     */
    public void finishWithError(int resultCode, String st, String errMsg) {
        finishWithResult(resultCode, st, "", "", errMsg);
    }




}
