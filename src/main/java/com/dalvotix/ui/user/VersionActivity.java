/*
 * Shows the app version and offers rating and update checks. onCreate builds the title from the
 * version name, wires three clickable views, and shows a "new" badge when the saved UpdateBean
 * marks a forced or recommended update. onClick opens the store page when some app can handle it,
 * starts UpdateInstaller when an update is flagged, and counts taps on the version text.
 * onActivityResult hands results to UpdateInstaller so it can continue its flow.
 */
package com.dalvotix.ui.user;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.MyPreference;
import com.dalvotix.bean.UpdateBean;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.update.UpdateInstaller;
import com.dalvotix.utils.DisplayUtils;
import com.dalvotix.view.ToastUtil;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.ValidationUtils;

public class VersionActivity extends TopBarActivity implements UpdateInstaller.UpdateListener {
    private TextView versionNameView;
    private View rateView;
    private View checkUpdateView;
    private View checkNewBadge;

    private UpdateInstaller versionUpdater;

    /**
     * Counts taps on the version name for the life of this activity only. It is not saved, so it
     * starts again at zero on each visit.
     */
    private int titleClickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is also the UpdateListener that the installer reports back to.
        versionUpdater = new UpdateInstaller(this, this);

        String versionName = getString(R.string.sp_version) + " " +
                DisplayUtils.getVersionName(this);
        topBar.setTitleText(versionName);
        versionNameView = (TextView) findViewById(R.id.version_name);
        versionNameView.setText(versionName);
        rateView = findViewById(R.id.rate);
        checkUpdateView = findViewById(R.id.check);
        checkNewBadge= findViewById(R.id.check_new);
        versionNameView.setOnClickListener(this);
        rateView.setOnClickListener(this);
        checkUpdateView.setOnClickListener(this);
        UpdateBean updateBean = MyPreference.INS.loadUpdateBean();
        // Uses the same rule as the update button: either a forced or a recommended update counts
        // as new.
        boolean hasNewVersion = updateBean.isForceUpdate()
                || updateBean.isRecommendUpdate();
        if (hasNewVersion) {
            checkNewBadge.setVisibility(View.VISIBLE);
        } else {
            checkNewBadge.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        versionUpdater.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_version;
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, and this method then checks only this screen's own views.
        super.onClick(v);

        if (v == rateView) {
            String appPackageName = getPackageName();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                // queryIntentActivities with MATCH_DEFAULT_ONLY lists the apps able to open the
                // store link. An empty result shows an alert instead of starting an intent that
                // nothing can handle.
                if(!ValidationUtils.isNonEmptyCollection(getPackageManager()
                        .queryIntentActivities(intent,
                                PackageManager.MATCH_DEFAULT_ONLY))){
                    CommonDialog.showOkDialog(getSupportFragmentManager(),
                            getString(R.string.sp_rate_no_market_alert));
                }else
                    startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == checkUpdateView) {
            // The bean is read again rather than reusing the one from onCreate, so an update state
            // saved since the screen opened is used.
            UpdateBean updateBean = MyPreference.INS.loadUpdateBean();
            boolean hasNewVersion = updateBean.isForceUpdate()
                    || updateBean.isRecommendUpdate();
            if (hasNewVersion) {
                versionUpdater.startUpdate();
            } else {
                ToastUtil.showCenteredToast(this, getString(R.string.sp_version_latest));
            }
        } else if (v == versionNameView) {
            countVersionClick();
        }
    }

    // Tapping the version name ten times switches logging to debug level
    private void countVersionClick() {
        titleClickCount++;

        // Because this is an equality test, only the tenth tap changes the level, and taps eleven
        // and later do nothing more.
        if (titleClickCount == 10) {
            LogUtils.setLogLevel(LogUtils.LogLevel.Debug.name());
        }
    }
}
