/*
 * Shows how much storage each cache category uses and lets the user free it. Sizes come from the
 * shared CacheCalculatePresenter.INS, either immediately or once a calculation already running
 * finishes. Photo clearing and the deep clear go through CacheClearer, with this activity as the
 * callback. Library, recordings and downloads open separate screens for a result; each reports a
 * delete_size that is subtracted from its category and added to available space. Amounts freed by
 * photo clearing and by those three screens add up in deletedSize, which finish returns to the
 * caller as delete_size.
 */
package com.dalvotix.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.session.Callback;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.ui.user.presenter.CacheCalculatePresenter;
import com.dalvotix.ui.user.presenter.CacheClearer;
import com.dalvotix.utils.FormatUtil;
import com.dalvotix.view.ToastUtil;
import com.dalvotix.view.TopBar;

public class ClearCacheActivity extends BaseActivity implements View.OnClickListener, CacheClearer.ClearCacheCallback {
    private View photoItem;
    private TextView photoSizeText;
    private View libraryItem;
    private TextView librarySizeText;
    private View recordingItem;
    private TextView recordingSizeText;
    private View downloadItem;
    private TextView downloadSizeText;
    private View deepClearItem;
    private TextView availableSpaceText;
    private CacheClearer cachePresenter;
    private Handler handler;
    /**
     * Shared calculator; sizes written back through its setters keep it in step with what this
     * screen shows.
     */
    private CacheCalculatePresenter cacheCalculator = CacheCalculatePresenter.INS;
    private CacheCalculatePresenter.CacheCalculateListener cacheListener;
    /**
     * Running total of bytes freed here, handed back to the caller in finish.
     */
    private long deletedSize = 0;
    private long photoCacheSize = 0;
    private long librarySize = 0;
    private long recordingSize = 0;
    private long downloadSize = 0;
    /**
     * Starts from the calculator's value and then grows locally as space is freed, without being
     * re-read.
     */
    private long availableSpace = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setLeftBtnImageRes(R.drawable.back);
        topBar.setLeftBtnClickListener(this);
        topBar.setTitleText(getString(R.string.sp_clear_cache));
        photoItem = findViewById(R.id.photo);
        photoItem.setOnClickListener(this);
        photoSizeText = (TextView) findViewById(R.id.photo_size);
        libraryItem = findViewById(R.id.library);
        libraryItem.setOnClickListener(this);
        librarySizeText = (TextView) findViewById(R.id.library_size);
        recordingItem = findViewById(R.id.recording);
        recordingItem.setOnClickListener(this);
        recordingSizeText = (TextView) findViewById(R.id.recording_size);
        downloadItem = findViewById(R.id.download);
        downloadItem.setOnClickListener(this);
        downloadSizeText = (TextView) findViewById(R.id.download_size);
        deepClearItem = findViewById(R.id.deep_clear);
        deepClearItem.setOnClickListener(this);
        availableSpaceText = (TextView) findViewById(R.id.available_space);
        cachePresenter = new CacheClearer();
        startCacheCalculation();
    }

    private void startCacheCalculation() {
        // While sizes are still being calculated, wait for the result before showing them
        if (cacheCalculator.isCalculating()) {
            // The Handler is created during onCreate on the main thread, so posting to it runs
            // refreshSizes on the UI thread whatever thread calls onCalculated.
            handler = new Handler();
            cacheListener = new CacheCalculatePresenter.CacheCalculateListener() {
                @Override
                public void onCalculated() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshSizes();
                        }
                    });
                }
            };
            cacheCalculator.addListener(cacheListener);
        } else {
            refreshSizes();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cacheListener stays null when no calculation was running at creation; otherwise removing
        // it stops the shared calculator from calling into this destroyed activity.
        cacheCalculator.removeListener(cacheListener);
    }

    private void refreshSizes() {
        photoCacheSize = cacheCalculator.getPhotoCacheSize();
        showSize(photoSizeText, photoCacheSize);
        librarySize = cacheCalculator.getLibrarySize();
        showSize(librarySizeText, librarySize);
        recordingSize = cacheCalculator.getRecordingSize();
        showSize(recordingSizeText, recordingSize);
        downloadSize = cacheCalculator.getDownloadSize();
        showSize(downloadSizeText, downloadSize);
        availableSpace = cacheCalculator.getAvailableSpace();
        // A non-positive stored value triggers a direct calculation instead.
        if (availableSpace <= 0) {
            availableSpace = cacheCalculator.calculateAvailableSpace();
        }
        showSize(availableSpaceText, availableSpace);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_btn) {
            finish();
        } else if (v == photoItem) {
            // Confirming clears the image cache through CacheClearer, passing this activity as the
            // ClearCacheCallback.
            CommonDialog.create(getString(R.string.sp_delete_photo_alert), getString(R.string.sp_clear), getString(R.string.sp_cancel), new Callback<Object>() {
                @Override
                public void accept(Object object) {
                    cachePresenter.clearGlideCache(ClearCacheActivity.this, ClearCacheActivity.this);
                }
            }, null).show(getSupportFragmentManager(), "delete_photo");
        } else if (v == libraryItem) {
            CommonDialog.create(getString(R.string.sp_delete_accompaniment_alert), getString(R.string.sp_library2), getString(R.string.sp_cancel), new Callback<Object>() {
                @Override
                public void accept(Object object) {
                    // Request codes 1001, 1002 and 1003 mark library, recordings and downloads
                    // when the results come back in onActivityResult.
                    ActivityNavigator.startActivityForResult(ClearCacheActivity.this, AccompanimentActivity.class, 1001, null);
                }
            }, null).show(getSupportFragmentManager(), "delete_accompaniment");
        } else if (v == recordingItem) {
            CommonDialog.create(getString(R.string.sp_delete_local_record_alert), getString(R.string.sp_recordings2), getString(R.string.sp_cancel), new Callback<Object>() {
                @Override
                public void accept(Object object) {
                    ActivityNavigator.startActivityForResult(ClearCacheActivity.this, LocalRecordActivity.class, 1002, null);
                }
            }, null).show(getSupportFragmentManager(), "delete_local_record");
        } else if (v == downloadItem) {
            CommonDialog.create(getString(R.string.sp_delete_work_download_alert), getString(R.string.sp_work_download2), getString(R.string.sp_cancel), new Callback<Object>() {
                @Override
                public void accept(Object object) {
                    ActivityNavigator.startActivityForResult(ClearCacheActivity.this, WorkDownloadActivity.class, 1003, null);
                }
            }, null).show(getSupportFragmentManager(), "delete_photo");
        } else if (v == deepClearItem) {
            // Deep clear starts at once, with no confirmation dialog.
            cachePresenter.cleanUnusedCache(this, this);
        }
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("delete_size", deletedSize);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onCacheSizeComputed(long size) {
        availableSpace += size;
        showSize(availableSpaceText, availableSpace);
        ToastUtil.showCenteredToast(this, getString(R.string.sp_free_up, FormatUtil.formatFileSize(size)));
    }

    @Override
    public void onCacheCleared() {
        // The whole known photo size counts as freed. For example, with a 5 MB photo cache and 100
        // MB available, deletedSize gains 5 MB, available becomes 105 MB, and the photo row shows
        // zero, which is also written back to the calculator.
        deletedSize += photoCacheSize;
        availableSpace += photoCacheSize;
        photoCacheSize = 0;
        showSize(photoSizeText, photoCacheSize);
        cacheCalculator.setPhotoCacheSize(photoCacheSize);
        showSize(availableSpaceText, availableSpace);
        ToastUtil.showCenteredToast(this, getString(R.string.sp_cache_cleared));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK, such as a sub-screen that was backed out of, changes
        // nothing. For example, a 50 MB library with 20 MB reported deleted becomes 30 MB, and
        // available space rises by 20 MB.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            long size = data.getLongExtra("delete_size", 0);
            deletedSize += size;
            librarySize -= size;
            availableSpace += size;
            showSize(librarySizeText, librarySize);
            cacheCalculator.setLibrarySize(librarySize);
            showSize(availableSpaceText, availableSpace);
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            long size = data.getLongExtra("delete_size", 0);
            deletedSize += size;
            recordingSize -= size;
            availableSpace += size;
            showSize(recordingSizeText, recordingSize);
            cacheCalculator.setRecordingSize(recordingSize);
            showSize(availableSpaceText, availableSpace);
        } else if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            long size = data.getLongExtra("delete_size", 0);
            deletedSize += size;
            downloadSize -= size;
            availableSpace += size;
            showSize(downloadSizeText, downloadSize);
            cacheCalculator.setDownloadSize(downloadSize);
            showSize(availableSpaceText, availableSpace);
        }
    }

    /**
     * Formats byte counts with FormatUtil for display.
     */
    private void showSize(TextView textView, long size) {
        textView.setText(FormatUtil.formatFileSize(size));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clear_cache;
    }
}
