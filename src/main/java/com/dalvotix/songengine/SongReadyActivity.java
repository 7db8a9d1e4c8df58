package com.dalvotix.songengine;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.SongCheckBean;
import com.dalvotix.ormlite.model.Accompaniment;
import com.dalvotix.songengine.download.AccompanimentDownloader;
import com.dalvotix.songengine.download.TipsAdapter;
import com.dalvotix.songengine.widget.ProgressCover;
import com.dalvotix.ui.song.SongNavigator;
import com.dalvotix.view.ToastUtil;

/**
 * Gets the accompaniment ready before singing: it records it in the user's library, downloads
 * and unpacks it when needed with the progress on the cover ring and tips scrolling below, then
 * opens the recording screen for the record type asked for. A failed download falls back to a
 * playable local copy; without one the screen closes with a message.
 */
public class SongReadyActivity extends ToolbarActivity implements AccompanimentDownloader.DownloadListener {

    private Accompaniment accompaniment;
    private SongCheckBean checkBean;
    private AccompanimentDownloader downloader;
    private ProgressCover progressCover;
    private TipsAdapter tipsAdapter;
    private boolean launched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accompaniment = (Accompaniment) getIntent().getSerializableExtra("accompaniment");
        checkBean = (SongCheckBean) getIntent().getSerializableExtra("songCheckBean");
        setLeftIcon(R.drawable.song_close);
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (accompaniment == null || checkBean == null) {
            finish();
            return;
        }
        setTitle(accompaniment.getSongName() != null ? accompaniment.getSongName() : "");
        progressCover = (ProgressCover) findViewById(R.id.progress);
        ListView tipsList = (ListView) findViewById(R.id.tips_list);
        tipsAdapter = new TipsAdapter(this, tipsList);
        tipsList.setAdapter(tipsAdapter);
        tipsAdapter.startAutoScroll();

        downloader = new AccompanimentDownloader(this, this, accompaniment, checkBean);
        downloader.saveAndStart();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_song_ready;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloader != null) {
            downloader.cancel();
        }
        if (tipsAdapter != null) {
            tipsAdapter.destroy();
        }
    }

    /**
     * Opens the recording screen once, on the main thread whichever thread reported readiness.
     */
    private void sing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (launched || isFinishing()) {
                    return;
                }
                launched = true;
                Bundle bundle = new Bundle();
                bundle.putSerializable("accompaniment", accompaniment);
                bundle.putString("recordType", checkBean.getRecordType());
                bundle.putString("src_page_name", SongReadyActivity.class.getSimpleName());
                SongNavigator.launchSinging(SongReadyActivity.this, false, checkBean.getRecordType(), bundle);
                finish();
            }
        });
    }

    private void fail(final int message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (launched || isFinishing()) {
                    return;
                }
                ToastUtil.showCenteredToast(SongReadyActivity.this, getString(message));
                finish();
            }
        });
    }

    @Override
    public void onLocalReady() {
        sing();
    }

    @Override
    public void onNotDownloaded() {
    }

    /**
     * A newer file than the local one is wanted: with no address yet, it is asked for first.
     */
    @Override
    public void onDownloadNeeded(String url) {
        if (url == null) {
            downloader.requestDownloadUrl();
        } else {
            downloader.startHttpDownload();
        }
    }

    @Override
    public void onProgress(int progress) {
        progressCover.setProgress(progress / 100f);
    }

    @Override
    public void onFailure(boolean localDownloaded, String message) {
        if (localDownloaded) {
            sing();
        } else {
            fail(R.string.sp_request_error);
        }
    }

    @Override
    public void onPermissionDenied() {
        fail(R.string.sp_join_not_allowed);
    }

    @Override
    public void onUnzipResult(boolean success) {
        if (success) {
            sing();
        } else {
            fail(R.string.sp_request_error);
        }
    }
}
