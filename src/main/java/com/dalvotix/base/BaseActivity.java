/*
 * Base for app screens. onCreate removes the title bar, optionally goes full screen, sets the
 * subclass layout, optionally makes the status bar translucent and pushes the activity onto
 * ActivityNavigator; onDestroy removes it again. While resumed, the activity reports stats and is
 * registered on the default EventBus, so forced-update events are handled only by the foreground
 * activity. Subclasses change this behavior through the isFullScreen, shouldInitStatusBar and
 * shouldHandleForceUpdate hooks.
 */
package com.dalvotix.base;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.karaoke.boomsing.R;
import com.dalvotix.MyPreference;
import com.dalvotix.app.AppSetup;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.network.SimpleEvent;
import com.dalvotix.stats.StatsReporter;
import com.dalvotix.update.UpdateDialog;
import com.dalvotix.utils.DisplayUtils;
import com.dalvotix.utils.ScreenUtil;
import com.midenix.songengine.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity基类
 */

public abstract class BaseActivity extends AppCompatActivity {
    private ActivityNavigator registrar = ActivityNavigator.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the window throws.
        requestNoTitle();
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(getLayoutId());
        if (shouldInitStatusBar()) {
            ScreenUtil.setTranslucentStatusBar(this);
        }
        registrar.push(this);
    }

    /**
     * 各个页面的实现要设置页面内容部分所对应的布局Id
     *
     * @return 内容部分的布局Id
     */
    protected abstract int getLayoutId();

    @Override
    protected void onDestroy() {
        registrar.removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsReporter.reportActivityStart(this);
        // Registering here and unregistering in onPause keeps the pair balanced; EventBus throws
        // if a subscriber registers twice without unregistering.
        EventBus.getDefault().register(this);
        AppSetup.setProperty("activity", this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatsReporter.reportActivityEnd(this);
        EventBus.getDefault().unregister(this);
    }

    public void requestNoTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected boolean isFullScreen() {
        return false;
    }

    /**
     * Acts only on "forceUpdate" events, and only when the version code saved by
     * MyPreference.saveUpdateBean equals the running one. Stored update data from an older install
     * is therefore ignored after an upgrade.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SimpleEvent event) {
        if (shouldHandleForceUpdate() && event.getType().equals("forceUpdate")) {
            int savedVersionCode = MyPreference.INS.getUpdateCheckVersion();
            int runningVersionCode = DisplayUtils.getAppVersionCode(this);
            if (savedVersionCode == runningVersionCode) {
                LogUtils.debug("forceUpdate", "cv: " + savedVersionCode + ", v: " + runningVersionCode);
                String message = event.getMessage();
                UpdateDialog.showIfNeeded(getSupportFragmentManager(), message, true);
            }
        }
    }

    /**
     * From Lollipop on, clears the translucent flag and applies the color; on older versions
     * nothing happens.
     */
    public void setStatusBarColor(int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //去掉半透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(statusColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
    }

    public void changeStatusBarColor(View targetView) {
        setStatusBarColor(getViewBackgroundColor(targetView));
    }

    /**
     * Falls back to the statusBarColor resource when the view's background is null or not a
     * ColorDrawable; the resulting exception is caught and printed.
     */
    private int getViewBackgroundColor(View targetView) {
        int statusBarColor = getResources().getColor(R.color.statusBarColor);
        try {
            statusBarColor = ((ColorDrawable) targetView.getBackground()).getColor();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarColor;
    }

    protected boolean shouldInitStatusBar() {
        return true;
    }

    protected boolean shouldHandleForceUpdate() {
        return true;
    }

}
