/*
 * The constructor shows the stored list at once, then starts and binds the download service and
 * binds the player service. When each binder arrives, it registers a listener and pushes fresh
 * state to the WorkDownloadCallback. Download events reach the callback through a main-looper
 * Handler, while playback events are forwarded directly. Both binders stay null until their
 * connection is made, so retries are dropped until then. release must be called to unregister both
 * listeners, drop pending posts and unbind.
 */
package com.dalvotix.ui.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dalvotix.ormlite.dao.WorkDownloadDao;
import com.dalvotix.ormlite.model.WorkDownload;
import com.dalvotix.service.WorkDownloadService;
import com.dalvotix.view.player.IjkMediaService;
import com.dalvotix.view.player.IjkMediaServiceHelper;

import java.io.File;
import java.util.List;

/**
 * Backs the download list: lists the stored downloads, follows the running download's progress
 * through WorkDownloadService and the playback through IjkMediaService, and retries, removes
 * and plays downloads. Removing deletes the files too and counts their bytes for getDeleteSize.
 */
public class WorkDownloadPresenter {

    private final Context context;
    private final WorkDownloadCallback callback;
    /**
     * Bound to the main looper, so the progress and reload posts made by the download listener run
     * on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until downloadConnection connects and again after a disconnect; reload then reports no
     * running download.
     */
    private WorkDownloadService.DownloadBinder downloadBinder;
    private IjkMediaService.PlayerBinder playerBinder;
    /**
     * Running total over every removal since construction, never reset; only files whose delete
     * returned true count.
     */
    private long deleteSize;

    private final WorkDownloadService.DownloadListener downloadListener = new WorkDownloadService.DownloadListener() {
        @Override
        public void onFinished() {
            // Reported when a download has finished.
            postReload();
        }

        @Override
        public void onProgress(final long downloaded, final long total, final int start, final int end) {
            // A zero total would make the long division below throw, and a negative one is
            // meaningless, so such reports are skipped.
            if (total <= 0) {
                return;
            }
            // start and end bound the stage's share of the whole: 0-10 lyrics, 10-100 media.
            final int percent = (int) (start + (end - start) * downloaded / total);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDownloadProgress(percent);
                }
            });
        }

        @Override
        public void onError(String message) {
            // A failed download reloads the list just as a finished one does, so the stored rows
            // and the running id are shown afresh.
            postReload();
        }
    };

    private final ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadBinder = (WorkDownloadService.DownloadBinder) service;
            downloadBinder.addListener(downloadListener);
            // Reloading here lets the running download be marked, which the constructor's first
            // reload could not do without a binder.
            reload();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadBinder = null;
        }
    };

    /**
     * Stop, completion and error all map to onItemCompleted, and only resume reports playing as
     * true; the last four events are ignored.
     */
    private final IjkMediaService.PlaybackListener playbackListener = new IjkMediaService.PlaybackListener() {
        @Override
        public void onPrepareStart(IjkMediaService.PlayItem item) {
            callback.onItemChanged(item);
        }

        @Override
        public void onPause(IjkMediaService.PlayItem item) {
            callback.onItemPaused(item);
        }

        @Override
        public void onResume(IjkMediaService.PlayItem item) {
            callback.onItemStateChanged(item, true);
        }

        @Override
        public void onStop(IjkMediaService.PlayItem item) {
            callback.onItemCompleted(item);
        }

        @Override
        public void onCompletion(IjkMediaService.PlayItem item) {
            callback.onItemCompleted(item);
        }

        @Override
        public void onError(IjkMediaService.PlayItem item) {
            callback.onItemCompleted(item);
        }

        @Override
        public void onPrepared(IjkMediaService.PlayItem item) {
        }

        @Override
        public void onProgress(IjkMediaService.PlayItem item) {
        }

        @Override
        public void onStartRequested(IjkMediaService.PlayItem item) {
        }

        @Override
        public void onPrepareTimeout() {
        }
    };

    private final ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playerBinder = (IjkMediaService.PlayerBinder) service;
            playerBinder.addListener(playbackListener);
            // Reports the player's present item and playing flag straight away instead of waiting
            // for the next playback event.
            callback.onItemStateChanged(playerBinder.getCurrentItem(), playerBinder.isPlaying());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerBinder = null;
        }
    };

    public WorkDownloadPresenter(Context context, WorkDownloadCallback callback) {
        this.context = context;
        this.callback = callback;
        // This first reload runs before any binder exists, so the list appears at once with no
        // download marked as running.
        reload();
        // Starting the service as well as binding it keeps it alive on Android after this
        // presenter unbinds.
        WorkDownloadHelper.INS.startDownloadService(context);
        WorkDownloadHelper.INS.bindDownloadService(context, downloadConnection);
        IjkMediaServiceHelper.INS.bindService(context, playerConnection);
    }

    private void postReload() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }

    private void reload() {
        List<WorkDownload> downloads = WorkDownloadDao.getInstance().queryForAll();
        String downloadingId = downloadBinder != null ? downloadBinder.getCurrentWorkId() : null;
        callback.onDownloadListUpdated(downloads, downloadingId);
        callback.onRefresh();
    }

    public void retryDownload(WorkDownload download) {
        // Without a bound download service the retry is dropped and the caller is not told.
        if (downloadBinder != null) {
            downloadBinder.downloadWorkById(download.getWorkId());
        }
    }

    public void removeDownload(WorkDownload download) {
        delete(download);
        reload();
    }

    public void removeDownloads(List<WorkDownload> downloads) {
        for (WorkDownload download : downloads) {
            delete(download);
        }
        // The list is reloaded once after all deletions rather than once per item.
        reload();
    }

    private void delete(WorkDownload download) {
        // Skipped when the player service is not bound.
        if (playerBinder != null) {
            playerBinder.removeDownload(download);
        }
        // The media file and the lyric file are handled alike, and a null path is skipped.
        for (String path : new String[]{download.getResourceFilePath(), download.getLrcFilePath()}) {
            if (path != null) {
                File file = new File(path);
                // Length is read before deleting because a deleted file reports 0; a missing file
                // also reads 0 and so adds nothing.
                long length = file.length();
                if (file.delete()) {
                    deleteSize += length;
                }
            }
        }
        // The database row is removed even when one of its files could not be deleted.
        WorkDownloadDao.getInstance().delete(download);
    }

    public void playDownloads(List<WorkDownload> downloads, int startIndex) {
        // playerBinder is handed over as it stands, null if the player service has not connected
        // yet.
        IjkMediaServiceHelper.INS.playDownloads(playerBinder, downloads, startIndex);
    }

    /**
     * Bytes of the files removed so far.
     */
    public long getDeleteSize() {
        return deleteSize;
    }

    public void release() {
        // Dropping queued posts keeps a pending reload or progress update from reaching the
        // callback after release.
        handler.removeCallbacksAndMessages(null);
        if (downloadBinder != null) {
            downloadBinder.removeListener(downloadListener);
        }
        if (playerBinder != null) {
            playerBinder.removeListener(playbackListener);
        }
        WorkDownloadHelper.INS.unbindDownloadService(context, downloadConnection);
        IjkMediaServiceHelper.INS.unbindService(context, playerConnection);
    }
}
