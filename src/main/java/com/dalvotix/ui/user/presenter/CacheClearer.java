/*
 * Runs two cache jobs off the main thread as AsyncTask subclasses that share a progress dialog and
 * a callback. clearGlideCache wipes Glide's disk cache and then reports onCacheCleared.
 * cleanUnusedCache first deletes accompaniment rows that no user accompaniment or local record
 * refers to, then totals the cache sizes and reports the total through onCacheSizeComputed. The
 * base task shows the dialog in onPreExecute, and onTaskFinished dismisses it before each subclass
 * fires its own callback.
 */
package com.dalvotix.ui.user.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.ormlite.dao.AccompanimentDao;
import com.dalvotix.ormlite.dao.AdvertisementDao;
import com.dalvotix.ormlite.dao.LocalRecordDao;
import com.dalvotix.ormlite.dao.UserAccompanimentDao;
import com.dalvotix.ormlite.dao.WorkDownloadDao;
import com.dalvotix.ormlite.model.Accompaniment;
import com.dalvotix.ormlite.model.Advertisement;
import com.dalvotix.ormlite.model.LocalRecord;
import com.dalvotix.ormlite.model.UserAccompaniment;
import com.dalvotix.ormlite.model.WorkDownload;
import com.dalvotix.songengine.utils.SongFileUtils;
import com.dalvotix.utils.DialogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CacheClearer {

    /**
     * A new task is built on every call because an AsyncTask instance can be executed only once.
     * The callback runs on the main thread after the disk cache has been cleared.
     */
    public void clearGlideCache(ClearCacheCallback callback, Context context) {
        GlideCacheTask glideCacheTask = new GlideCacheTask(callback, context);
        glideCacheTask.execute();
    }

    /**
     * Unlike clearGlideCache, this reports through onCacheSizeComputed and never calls
     * onCacheCleared.
     */
    public void cleanUnusedCache(ClearCacheCallback callback, Context context) {
        UnusedCleanupTask task = new UnusedCleanupTask(callback, context);
        task.execute();
    }


    /**
     * Neither subclass uses the String parameters or the Integer progress type. The Boolean result
     * only passes through onPostExecute into onTaskFinished.
     */
    static abstract class ClearCacheTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Stays null if the context was already gone when onPreExecute ran.
         */
        private Dialog progressDialog;
        protected ClearCacheCallback callback;
        /**
         * Held weakly so a running task does not keep the screen's context in memory, which means
         * get() can return null once that context is collected.
         */
        protected WeakReference<Context> contextRef;

        ClearCacheTask(ClearCacheCallback callback, Context context) {
            this.callback = callback;
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            Context context = contextRef.get();
            if (context != null) {
                // The dialog is shown only while the context is still reachable.
                progressDialog = DialogUtil.showDialog(context, context.getString(R.string.sp_cache_clearing));
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onTaskFinished(aBoolean);
        }

        /**
         * Subclasses override this and call super first, so the dialog is gone before their
         * callback reaches the caller.
         */
        protected void onTaskFinished(Boolean aBoolean) {
            DialogUtil.dismissDialog(progressDialog);
        }

    }


    static class GlideCacheTask extends ClearCacheTask {


        GlideCacheTask(ClearCacheCallback callback, Context context) {
            super(callback, context);
        }

        @Override
        protected void onTaskFinished(Boolean aBoolean) {
            super.onTaskFinished(aBoolean);
            // Fires whatever the Boolean holds; doInBackground here always returns true.
            callback.onCacheCleared();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // clearDiskCache does blocking disk I/O, and Glide requires that it run off the main
            // thread, which is why it sits in doInBackground.
            Glide.get(contextRef.get()).clearDiskCache();
            return true;
        }

    }


    static class UnusedCleanupTask extends ClearCacheTask {

        /**
         * Written on the worker thread in doInBackground and read on the main thread in
         * onTaskFinished. AsyncTask runs onPostExecute after doInBackground, so the read sees the
         * computed value.
         */
        private long cacheSize;

        UnusedCleanupTask(ClearCacheCallback callback, Context context) {
            super(callback, context);
        }


        @Override
        protected void onTaskFinished(Boolean aBoolean) {
            super.onTaskFinished(aBoolean);
            callback.onCacheSizeComputed(cacheSize);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // 删除伴奏表中废弃的伴奏信息
            deleteUnusedAccompaniments();

            // 只应该在数据库删除完毕后才能计算缓存占用量
            cacheSize = computeCacheSize();

            return true;
        }

        /**
         * Sums five SongFileUtils.calculateSize calls, one for each directory. Each call gets the
         * set of ids or file paths collected from the matching table, with null in the other slot,
         * and false as the last argument. The general cache directory is the only one that gets no
         * set at all.
         */
        private long computeCacheSize() {
            // 伴奏
            AccompanimentDao accompanimentDao = AccompanimentDao.getInstance();
            List<Accompaniment> list = accompanimentDao.queryForAll();
            Set<String> idsFromDb = new HashSet<>();
            for (Accompaniment accompaniment : list) {
                idsFromDb.add(accompaniment.getId());
            }
            long size = SongFileUtils.calculateSize(SongFileUtils.getAccompanimentDir(), idsFromDb, null, false);
            // 录音
            LocalRecordDao localRecordDao = LocalRecordDao.getInstance();
            List<LocalRecord> arrayList = localRecordDao.queryForAll();
            Set<String> absolutePathsFromLocalRecordList = new HashSet<>();
            for (LocalRecord localRecord : arrayList) {
                absolutePathsFromLocalRecordList.add(localRecord.getFilePath());
            }
            // Records are matched by file path instead of id, so this call gets the set of paths
            // in the third argument and null in the second.
            size += SongFileUtils.calculateSize(SongFileUtils.getRecordDir(), null, absolutePathsFromLocalRecordList, false);
            // 作品下载
            WorkDownloadDao workDownloadDao = WorkDownloadDao.getInstance();
            List<WorkDownload> wordDownloadList = workDownloadDao.queryForAll();
            Set<String> idsFromWorkDownloadList = new HashSet<>();
            for (WorkDownload workDownload : wordDownloadList) {
                idsFromWorkDownloadList.add(workDownload.getWorkId());
            }
            size += SongFileUtils.calculateSize(SongFileUtils.getWorkDir(), idsFromWorkDownloadList, null, false);
            // 广告
            AdvertisementDao advertisementDao = AdvertisementDao.getInstance();
            List<Advertisement> advertisementList = advertisementDao.queryForAll();
            Set<String> idsFromAdvertisementList = new HashSet<>();
            for (Advertisement advertisement : advertisementList) {
                idsFromAdvertisementList.add(advertisement.getId());
            }
            size += SongFileUtils.calculateSize(SongFileUtils.getAdDir(), idsFromAdvertisementList, null, false);
            // 其它零碎的缓存
            size += SongFileUtils.calculateSize(SongFileUtils.getCacheDir(), null, null, false);
            return size;
        }

        /**
         * Gathers every accompaniment id that a UserAccompaniment or LocalRecord still refers to,
         * then deletes each Accompaniment row whose id is not in that set. For example, if the
         * references give {a, b} and the table holds a, b and c, only c is deleted. This method
         * changes database rows only, not files.
         */
        private void deleteUnusedAccompaniments() {
            // 用户伴奏所引用的伴奏
            Set<String> accompanimentSet = new HashSet<>();
            UserAccompanimentDao userAccompanimentDao = UserAccompanimentDao.getInstance();
            List<UserAccompaniment> userAccompanimentList = userAccompanimentDao.queryForAll();
            for (UserAccompaniment userAccompaniment : userAccompanimentList) {
                accompanimentSet.add(userAccompaniment.getAccompaniment().getId());
            }
            // 本地录音所引用的伴奏
            LocalRecordDao localRecordDao = LocalRecordDao.getInstance();
            List<LocalRecord> localRecordList = localRecordDao.queryForAll();
            for (LocalRecord localRecord : localRecordList) {
                // A local record may have no accompaniment, so it adds nothing to the kept set.
                if (localRecord.getAccompaniment() != null) {
                    accompanimentSet.add(localRecord.getAccompaniment().getId());
                }
            }
            // 删除数据库中已废弃的伴奏信息(既不在用户伴奏中，也不在本地录音中)
            AccompanimentDao accompanimentDao = AccompanimentDao.getInstance();
            List<Accompaniment> list = accompanimentDao.queryForAll();
            List<Accompaniment> accompanimentListToDelete = new ArrayList<>();
            for (Accompaniment accompaniment : list) {
                if (!(accompanimentSet.contains(accompaniment.getId()))) {
                    accompanimentListToDelete.add(accompaniment);
                }
            }
            // One batched delete; the list is empty when every row is still referenced.
            accompanimentDao.delete(accompanimentListToDelete);
        }
    }


    /**
     * Both methods are invoked on the main thread from onPostExecute.
     */
    public interface ClearCacheCallback {

        void onCacheSizeComputed(long size);

        void onCacheCleared();

    }

}
