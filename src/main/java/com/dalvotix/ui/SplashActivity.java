/*
 * Launch screen that shows an optional cached startup advertisement and then routes the user.
 * onCreate positions the ad area, loads and shows a stored ad, sends the startup configuration
 * request and reports the CPU ABI once per install. It also starts the gift download service. When
 * the window gains focus, a 3-second timer is posted. On first launch without a login it opens the
 * login screen and finishes, otherwise it opens the main screen. Tapping the ad or skip cancels
 * the pending request and opens the main screen at once, with the ad tap also opening the
 * advertisement. The startup response can log the user out, and it stores update and PayPal
 * settings and passes the ad list on. The launch timer is removed in onDestroy.
 */
package com.dalvotix.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.karaoke.boomsing.R;
import com.dalvotix.MyPreference;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.MideNixLocation;
import com.dalvotix.bean.StartupResponse;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.MideNixLocationManager;
import com.dalvotix.common.recommend.FlagStore;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.dao.AdvertisementDao;
import com.dalvotix.ormlite.model.Advertisement;
import com.dalvotix.service.GiftGifDownloadService;
import com.dalvotix.session.UserSession;
import com.dalvotix.songengine.utils.ScreenUtils;
import com.dalvotix.ui.presenter.AdvertisementPresenter;
import com.dalvotix.ui.user.LoginHomeActivity;
import com.dalvotix.utils.DisplayUtils;
import com.dalvotix.utils.InputValidator;
import com.dalvotix.utils.LocalLogUtil;
import com.dalvotix.utils.MiscUtils;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
    private View adBox;
    private ImageView adImage;
    private View skipButton;

    private Handler handler;
    private io.reactivex.disposables.Disposable requestDisposable;
    private Advertisement advertisement;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean shouldHandleForceUpdate() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bottom margin is 120 dp converted to pixels minus the navigation bar height. For
        // example, at a density of 3 with a 144 px bar, 360 - 144 = 216 px. The cast assumes the
        // ad box sits in a RelativeLayout.
        adBox = findViewById(R.id.ad_box);
        ((RelativeLayout.LayoutParams) adBox.getLayoutParams()).setMargins(0, 0, 0, DisplayUtils.dpToPx(this, 120.0F) - ScreenUtils.getNavigationBarHeight(this));
        adImage = (ImageView) findViewById(R.id.image);
        adImage.setOnClickListener(this);
        skipButton = findViewById(R.id.skip);
        skipButton.setOnClickListener(this);
        handler = new Handler();
        // Also starts the startup request, so requestDisposable is set before any click can reach
        // onClick.
        loadAdvertisement();
        checkCpuAbi();

        startService(new Intent(this, GiftGifDownloadService.class));
    }

    @Override
    public void onClick(View v) {
        // Disposing stops any startup response that has not yet been handled from being processed
        // once the user has acted.
        requestDisposable.dispose();
        if (v == adImage) {
            openMainActivity();
            AnalyticsTracker.logEvent("starup_ads_touch");
            AdvertisementPresenter.openAdvertisement(this, advertisement);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else if (v == skipButton) {
            openMainActivity();
        }
    }

    private void loadAdvertisement() {
        requestStartupConfig();
        // Logged-in users may get any startup ad; others get only the stored ad that does not need
        // a login.
        if (UserSession.getInstance().isLoggedIn()) {
            advertisement = AdvertisementDao.getInstance().query("startup");
        } else {
            advertisement = AdvertisementDao.getInstance().queryForNoNeedLogin("startup");
        }
        // Without a stored ad, the ad box keeps its layout visibility and the screen waits for the
        // launch timer.
        if (advertisement != null) {
            showAdvertisement(advertisement);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            scheduleLaunch();
        }
    }

    private void showAdvertisement(Advertisement advertisement) {
        AnalyticsTracker.logEvent("starup_ads_page_open");
        // BitmapFactory.decodeFile returns null when the file is missing or undecodable, in which
        // case the image view is simply cleared.
        Bitmap bitmap = BitmapFactory.decodeFile(advertisement.getImgPath());
        adImage.setImageBitmap(bitmap);
        adBox.setVisibility(View.VISIBLE);
        // The shown flag is written back to the database right after display.
        advertisement.setShown(true);
        AdvertisementDao.getInstance().update(advertisement);
    }

    private void scheduleLaunch() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The login screen is chosen only for a first launch without a session; every
                // other case goes to the main screen.
                if (CommonUtils.isFirstLaunch(SplashActivity.this) && !UserSession.getInstance().isLoggedIn()) {
                    LocalLogUtil.INS.log("login from splash");
                    navigateToLogin();
                } else {
                    openMainActivity();
                }
            }
        }, 3000L);
    }

    private void checkCpuAbi() {
        // The reported flag is set even when neither ARM ABI matches, so each install reports at
        // most once. The v7a check comes first, so a device listing both ABIs logs only
        // "cpu_arm_v7a".
        if (!MiscUtils.isCpuAbiReported(this)) {
            String cpuAbi = Build.CPU_ABI;
            String cpuAbi2 = Build.CPU_ABI2;
            if (cpuAbi.equals("armeabi-v7a") || cpuAbi2.equals("armeabi-v7a")) {
                AnalyticsTracker.logEvent("cpu_arm_v7a");
            } else if (cpuAbi.equals("armeabi") || cpuAbi2.equals("armeabi")) {
                AnalyticsTracker.logEvent("cpu_arm");
            }
            MiscUtils.setCpuAbiReported(this, true);
        }
    }

    private void requestStartupConfig() {
        Map<String, String> args = new HashMap<>();
        args.put("screen_width", "" + ScreenUtils.getScreenWidth(this));
        args.put("screen_height", "" + ScreenUtils.getScreenHeight(this));
        // FirebaseInstanceId.getToken returns null until a token exists. In that case only the
        // screen size is sent, without alias, phone number or location.
        String instanceId = FirebaseInstanceId.getInstance().getToken();
        if (instanceId != null) {
            args.put("alias", instanceId);
            String mobile = DisplayUtils.getPhoneNumber(this);
            // The phone number is sent only when it passes the validator.
            if (InputValidator.isValidId(mobile)) {
                args.put("mobile", mobile);
            }

            MideNixLocation location = MideNixLocationManager.getInstance().getLocation();
            // Each location field is added only when its text form is non-empty.
            if (!location.getLatitude().toString().isEmpty()) {
                args.put("latitude", location.getLatitude().toString());
            }
            if (!location.getLongitude().toString().isEmpty()) {
                args.put("longitude", location.getLongitude().toString());
            }
            if (!location.getCountryCode().isEmpty()) {
                args.put("countryCode", location.getCountryCode());
            }
            if (!location.getAbbreviation().isEmpty()) {
                args.put("abbreviation", location.getAbbreviation());
            }
        }
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // the handlers below may touch the session and preferences.
        requestDisposable = ServiceManager.INS.getMideNixService()
                .getStartupData(args)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<StartupResponse.DataBean>() {
                    @Override
                    public void onResponse(ServerResponse<StartupResponse.DataBean> response) throws Exception {
                        // Responses with a non-zero code are ignored entirely.
                        if (response.getCode() == 0) {
                            // The server's view of the session wins: if it reports the user as not
                            // logged in, the local session is logged out.
                            if (!response.getData().isLogged()) {
                                UserSession.getInstance().logout();
                            }
                            if (response.getData().getUpdate() != null) {
                                MyPreference.INS.saveUpdateBean(response.getData().getUpdate());
                            }
                            if (response.getData().getPayPal() != null) {
                                MyPreference.INS.savePayPalBean(response.getData().getPayPal());
                            }
                            // The ads from the response are handed to
                            // AdvertisementPresenter.cacheAdvertisements.
                            AdvertisementPresenter.cacheAdvertisements(response.getData().getAds());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable t) throws Exception {
                        // Errors are only printed; navigation does not depend on this request
                        // because the launch timer drives it.
                        t.printStackTrace();
                    }
                });
    }

    private void navigateToLogin() {
        // Launch extras carrying a "type" value come from a push message. Each such launch logs
        // "push_open", and the unregistered-user type also sets a flag and logs its own event.
        if (null != getIntent().getExtras() && null != getIntent().getExtras().get("type")) {
            if (getIntent().getExtras().get("type").toString().equals("user_unregister_active")) {
                AnalyticsTracker.logEvent("app_open_unregistered");
                FlagStore.getInstance().setFlag("user_unregister_active", true);
            }
            AnalyticsTracker.logEvent("push_open");
        }

        ActivityNavigator.startActivity(this, LoginHomeActivity.class);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        finish();
    }

    private void openMainActivity() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        // The launch extras and data URI are copied so the main screen receives the same payload
        // that opened the splash.
        if (getIntent().getExtras() != null) {
            mainIntent.putExtras(getIntent().getExtras());
        }
        if (getIntent().getData() != null) {
            mainIntent.setData(getIntent().getData());
        }
        ActivityNavigator.startActivityWithLocation(this, mainIntent);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending 3-second launch so it cannot navigate after the splash has been
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
