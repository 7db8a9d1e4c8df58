/*
 * Bound service that exposes a WorkDownloadManager to clients through its binder. onCreate builds
 * the manager around the service's own listener list, so listeners that clients later add or
 * remove through the binder change the same list the manager holds. Each download call on the
 * binder forwards to the manager with the service as context.
 */
package com.dalvotix.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dalvotix.bean.Work;
import com.dalvotix.ui.presenter.WorkDownloadManager;
import com.midenix.songengine.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class WorkDownloadService extends Service{

    public static final String TAG = "WorkDownloadService";

    private WorkDownloadManager downloadManager;
    /**
     * Shared by reference with downloadManager; the binder adds and removes entries in place
     * rather than replacing the list.
     */
    private List<DownloadListener>listeners = new ArrayList<>();
    private DownloadBinder binder;

    public WorkDownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Android calls onCreate before onBind, so the binder is already built here.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.debug(TAG,"onCreate");
        downloadManager = new WorkDownloadManager(listeners);
        binder = new DownloadBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug(TAG,"onDestroy");
    }

    public interface DownloadListener{
        void onFinished();
        void onProgress(long downloaded, long total, int bandStart, int bandEnd);
        void onError(String message);
    }

    public class DownloadBinder extends Binder{
        public void addListener(DownloadListener listener){
            listeners.add(listener);
        }

        public void removeListener(DownloadListener listener){listeners.remove(listener);}

        /**
         * Returns whatever int the manager's startDownload reports for this work.
         */
        public int downloadWork(Work work){
            return downloadManager.startDownload(WorkDownloadService.this,work);
        }

        public int downloadWorkById(String workId){
            return downloadManager.startDownloadById(WorkDownloadService.this,workId);
        }

        public String getCurrentWorkId(){
            return downloadManager.getCurrentWorkId();
        }
    }
}
