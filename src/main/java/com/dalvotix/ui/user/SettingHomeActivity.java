/*
 * Serves as the settings hub: it shows the app version and the data cache size, opens the settings
 * sub-screens and handles logout. The cache size comes from the shared
 * CacheCalculatePresenter.INS. It is shown as soon as the screen opens, refreshed when a
 * calculation reports back and reduced by the amount ClearCacheActivity returns under request code
 * 101. Logout goes through a confirmation sheet, then the service's logout call. On a response
 * code of 0 it runs the static clearLocalData and restarts at LoginChooseActivity. The cache
 * listener is registered in onCreate and removed in onDestroy.
 */
package com.dalvotix.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.FlagCache;
import com.dalvotix.MainApplication;
import com.dalvotix.auth.AuthorityFactory;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.MideNixLocationManager;
import com.dalvotix.session.UserSession;
import com.dalvotix.im.ImAdapter;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.ui.common.LoginProcedure;
import com.dalvotix.ui.user.presenter.CacheCalculatePresenter;
import com.dalvotix.utils.DisplayUtils;
import com.dalvotix.utils.FormatUtil;
import com.dalvotix.utils.HttpCacheUtil;
import com.dalvotix.view.CustomActionBar;
import com.dalvotix.view.CustomTipBar;
import com.dalvotix.view.actionsheet.AndroidActionSheetFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The activity handles clicks for all of its rows itself.
 */
public class SettingHomeActivity extends BaseActivity implements View.OnClickListener {

    private CustomActionBar actionBar;
    private TextView versionText, cacheSizeText;
    private Button logoutButton;
    private CustomTipBar tipBar;

    /**
     * Created in onCreate on the main thread, so Runnables posted to it run there no matter which
     * thread calls onCalculated.
     */
    private Handler handler;

    private CacheCalculatePresenter.CacheCalculateListener cacheListener;
    /**
     * The last size shown, which is lowered locally after a clear rather than recalculated.
     */
    private long cacheSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = (CustomActionBar) findViewById(R.id.id_actionBar);
        logoutButton = (Button) findViewById(R.id.id_submit);
        tipBar = (CustomTipBar) findViewById(R.id.id_customTipBar);
        versionText = (TextView) findViewById(R.id.version_name);
        versionText.setText(DisplayUtils.getVersionName(this));
        cacheSizeText = (TextView) findViewById(R.id.data_cache_size);
        setupActionBar();

        findViewById(R.id.privacy).setOnClickListener(this);
        findViewById(R.id.push).setOnClickListener(this);
        findViewById(R.id.id_wipecache).setOnClickListener(this);
        findViewById(R.id.id_feedback).setOnClickListener(this);
        findViewById(R.id.language).setOnClickListener(this);
        findViewById(R.id.id_terms_and_conditions).setOnClickListener(this);
        findViewById(R.id.id_submit).setOnClickListener(this);
        findViewById(R.id.id_version).setOnClickListener(this);

        // Hidden when multi-language support is off, so the language row can never be clicked.
        if(!MainApplication.multiLanguageEnabled) {
            findViewById(R.id.language_box).setVisibility(View.GONE);
        }

        handler = new Handler();

        cacheListener = new CacheCalculatePresenter.CacheCalculateListener() {
            @Override
            public void onCalculated() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The size is re-read from the presenter inside the Runnable, so the label
                        // shows the value as of when the post runs.
                        cacheSize = CacheCalculatePresenter.INS.getCacheSize();
                        cacheSizeText.setText(FormatUtil.formatFileSize(cacheSize));
                    }
                });
            }
        };

        // Joins a calculation already running instead of starting a second one.
        if (CacheCalculatePresenter.INS.isCalculating()) {
            CacheCalculatePresenter.INS.addListener(cacheListener);
        } else {
            CacheCalculatePresenter.INS.startCalculation(this, cacheListener);
        }

        // Shows the presenter's current value at once, before any onCalculated call for this
        // screen arrives.
        cacheSize = CacheCalculatePresenter.INS.getCacheSize();
        cacheSizeText.setText(FormatUtil.formatFileSize(cacheSize));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    // Example: cacheSize 5000 with delete_size 1200 becomes 3800. A missing extra
                    // defaults to 0 and leaves the value unchanged.
                    cacheSize = cacheSize - data.getLongExtra("delete_size", 0);
                    cacheSizeText.setText(FormatUtil.formatFileSize(cacheSize));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addListener or startCalculation in onCreate, whichever was called.
        CacheCalculatePresenter.INS.removeListener(cacheListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_setting_home_modify;
    }

    private void setupActionBar() {
        actionBar.setActionbarClickedListener(new CustomActionBar.OnActionbarClickedListener() {
            @Override
            public void onActionbarClicked() {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.push:
                ActivityNavigator.startActivity(this, PushNotificationsActivity.class);
                break;
            case R.id.privacy:
                ActivityNavigator.startActivity(this, PrivacyActivity.class);
                break;
            case R.id.language:
                // The login procedure is set to plugin type with a callback that restarts
                // MainActivity before LanguageActivity opens, so a success there returns to a
                // fresh main screen.
                LoginProcedure.INS.setType(LoginProcedure.Type.plugin);
                LoginProcedure.INS.setCallback(new LoginProcedure.Callback() {
                    @Override
                    public void onLoginSuccess() {
                        ActivityNavigator.restartActivity(SettingHomeActivity.this, MainActivity.class);
                    }
                });
                ActivityNavigator.startActivity(this, LanguageActivity.class);
                break;
            case R.id.id_wipecache:
                // Request code 101 is the one onActivityResult matches, where delete_size is
                // subtracted.
                ActivityNavigator.startActivityForResult(this, ClearCacheActivity.class, 101, null);
                break;
            case R.id.id_feedback:
                Bundle bd=new Bundle();
                // WebPageActivity receives a "title" and a "url" extra.
                bd.putString("title", getString(R.string.sp_feedback_problems));
                bd.putString("url", "https://api.service.example/c/page/helpCenter.html");
                ActivityNavigator.startActivity(this, WebPageActivity.class, bd);
                break;
            case R.id.id_terms_and_conditions:
                ActivityNavigator.startActivity(this, TermsAndConditionsActivity.class);
                break;
            case R.id.id_submit:
                // Logout is never called directly and always goes through the confirmation sheet.
                showActionSheet();
                break;
            case R.id.id_version:
                ActivityNavigator.startActivity(this, VersionActivity.class);
                break;
        }
    }

    private void showActionSheet() {
        // The sheet has a single "sure" item, so any item click means confirm and calls logout.
        AndroidActionSheetFragment.build(getSupportFragmentManager())
                .setChoice(AndroidActionSheetFragment.Builder.CHOICE.ITEM)
                .setTitle(getResources().getString(R.string.sp_logout))
                .setItems(new String[]{getResources().getString(R.string.sp_sure)})
                .setOnItemClickListener(new AndroidActionSheetFragment.OnItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        logout();
                    }
                }).show();
    }

    private void logout() {
        setLoading();
        ServiceManager.INS.getMideNixService().logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<Object>() {
                    @Override
                    public void onResponse(ServerResponse<Object> loadResponse) throws Exception {
                        // The button is restored before branching, so it comes back whether the
                        // logout succeeded or not.
                        resetLogoutButton();
                        if (loadResponse.getCode() == 0) {
                            // Local state is wiped and the login procedure reset to entry before
                            // the restart at LoginChooseActivity.
                            clearLocalData();
                            LoginProcedure.INS.setType(LoginProcedure.Type.entry);
                            ActivityNavigator.restartActivity(SettingHomeActivity.this, LoginChooseActivity.class);
                        } else {
                            showTip(getString(R.string.sp_request_error));
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        // A failed request only restores the button; no tip is shown on this path.
                        resetLogoutButton();
                    }
                });
    }

    /**
     * Static and tied to no instance, so it can be called from anywhere. It logs out every
     * authority, clears cached flags and the HTTP cache, ends the user session, drops both stored
     * country short names and disconnects the IM adapter.
     */
    public static void clearLocalData() {
        AuthorityFactory.INS.logoutAll();
        FlagCache.flags.clear();
        HttpCacheUtil.clearCache();
        UserSession.getInstance().logout();
        MideNixLocationManager.getInstance().clearShortName();
        MideNixLocationManager.getInstance().clearMobileCountryShortName();
        ImAdapter.INS.disconnect();
    }

    private void setLoading() {
        logoutButton.setEnabled(false);
        logoutButton.setText(getResources().getString(R.string.sp_requesting));
    }

    private void resetLogoutButton() {
        // Unlike the submit buttons on the other screens, this button has no validity check, so
        // reset always enables it.
        logoutButton.setEnabled(true);
        logoutButton.setText(getResources().getString(R.string.sp_logout));
    }

    private void showTip(String message) {
        tipBar.show(message);
    }
}
