package com.dalvotix.ui.user.presenter;

import android.content.Context;
import android.os.StatFs;

import com.dalvotix.songengine.utils.SongFileUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Measures, on a background thread, what the app keeps on disk: the image cache, the
 * accompaniment library, the recordings and the downloaded works, and the free space left. The
 * sizes stay here for the settings and clear-cache screens; listeners hear when a run ends, on
 * that thread.
 */
public enum CacheCalculatePresenter {
    INS;

    public interface CacheCalculateListener {
        void onCalculated();
    }

    /** Glide's disk cache folder inside the app's cache folder. */
    private static final String IMAGE_CACHE_DIR = "image_manager_disk_cache";

    private final List<CacheCalculateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean calculating;
    private volatile long photoCacheSize;
    private volatile long librarySize;
    private volatile long recordingSize;
    private volatile long downloadSize;
    private volatile long availableSpace;

    /**
     * Joins the listener to the run in progress, or starts one.
     */
    public void startCalculation(Context context, CacheCalculateListener listener) {
        addListener(listener);
        if (calculating) {
            return;
        }
        calculating = true;
        final File imageCache = new File(context.getCacheDir(), IMAGE_CACHE_DIR);
        new Thread(new Runnable() {
            @Override
            public void run() {
                photoCacheSize = sizeOf(imageCache);
                librarySize = sizeOf(SongFileUtils.getAccompanimentDir());
                recordingSize = sizeOf(SongFileUtils.getRecordDir());
                downloadSize = sizeOf(SongFileUtils.getWorkDir());
                calculateAvailableSpace();
                calculating = false;
                for (CacheCalculateListener l : listeners) {
                    l.onCalculated();
                }
            }
        }).start();
    }

    private static long sizeOf(File dir) {
        SongFileUtils.FileSizeStats stats = new SongFileUtils.FileSizeStats();
        SongFileUtils.collectSizes(dir, stats, null, null, false);
        return stats.getUnmatchedSize();
    }

    /**
     * Free bytes on the storage that holds the app's folder; also kept for getAvailableSpace.
     */
    public long calculateAvailableSpace() {
        availableSpace = new StatFs(SongFileUtils.getAppDir().getPath()).getAvailableBytes();
        return availableSpace;
    }

    public boolean isCalculating() {
        return calculating;
    }

    public void addListener(CacheCalculateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CacheCalculateListener listener) {
        listeners.remove(listener);
    }

    /** The four kinds together. */
    public long getCacheSize() {
        return photoCacheSize + librarySize + recordingSize + downloadSize;
    }

    public long getPhotoCacheSize() {
        return photoCacheSize;
    }

    public void setPhotoCacheSize(long size) {
        photoCacheSize = size;
    }

    public long getLibrarySize() {
        return librarySize;
    }

    public void setLibrarySize(long size) {
        librarySize = size;
    }

    public long getRecordingSize() {
        return recordingSize;
    }

    public void setRecordingSize(long size) {
        recordingSize = size;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long size) {
        downloadSize = size;
    }

    public long getAvailableSpace() {
        return availableSpace;
    }
}
