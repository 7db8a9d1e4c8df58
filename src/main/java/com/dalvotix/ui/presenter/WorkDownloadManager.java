/*
 * Runs a work's download in two stages, lyrics first and then the resource file, each on its own
 * FileDownloadThread subclass. Progress, completion and errors are passed on to every service
 * listener. A work that already has a WorkDownloadDao record is resumed; a new work first gets a
 * record with its URLs and file paths. Return codes are 0 when the download started, a string
 * resource id when it is already downloaded, busy or not saved, and -1 when startDownloadById
 * finds no record.
 */
package com.dalvotix.ui.presenter;

import android.content.Context;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.Work;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.ormlite.dao.WorkDownloadDao;
import com.dalvotix.ormlite.model.WorkDownload;
import com.dalvotix.service.WorkDownloadService;
import com.dalvotix.songengine.utils.SongFileUtils;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.List;

public class WorkDownloadManager {
    /**
     * Shared list supplied by the service; it is iterated on the downloader threads, not on the
     * main thread.
     */
    List<WorkDownloadService.DownloadListener> listeners;
    private FileDownloadThread resourceDownloader;
    private FileDownloadThread lrcDownloader;

    public WorkDownloadManager(List<WorkDownloadService.DownloadListener> listeners) {
        this.listeners = listeners;
    }

    public int startDownloadById(Context context,String workId){
        WorkDownload download = WorkDownloadDao.getInstance().queryForWorkId(workId);
        if(download!=null){
            return checkAndStart(context, download, workId);
        }
        return -1;
    }

    public int startDownload(Context context,Work work){
        WorkDownload download = WorkDownloadDao.getInstance().queryForWorkId(work.getWorkId());
        if(download!=null){
            return checkAndStart(context, download, work.getWorkId());
        }
        return createAndStartDownload(context,work);
    }

    /**
     * Checks run in order: a finished resource wins over a busy thread, and either busy stage
     * blocks a new start.
     */
    private int checkAndStart(Context context, WorkDownload download, String workId) {
        if(download.getResourceDownloaded()){
            return R.string.sp_downloaded;
        }else if(resourceDownloader!=null
                &&!resourceDownloader.isFinished()){
            return R.string.sp_downloading;
        }else if(lrcDownloader!=null
                &&!lrcDownloader.isFinished()){
            return R.string.sp_downloading;
        }else{
            // Even when the lyrics are already downloaded, downloadLrc is the entry point and
            // moves straight on to the resource.
            downloadLrc(download);
            return 0;
        }
    }

    private int createAndStartDownload(Context context, Work work) {
        WorkDownload download = new WorkDownload();
        download.setWorkId(work.getWorkId());
        download.setSongId(work.getMusicId());
        download.setCover(work.getCover());
        download.setMusicName(work.getMusicName());
        download.setNickname(work.getNickname());
        download.setResourceUrl(work.getResource());
        // Both files go in the work's own directory, named "resource" and "lrc".
        download.setResourceFilePath(SongFileUtils.getWorkDir(work.getWorkId()).getAbsolutePath()+"/resource");
        download.setLrcUrl(work.getLyric());
        download.setLrcFilePath(SongFileUtils.getWorkDir(work.getWorkId()).getAbsolutePath()+"/lrc");
        // If the record cannot be saved, no thread starts and the caller gets sp_persistence_fail.
        if(WorkDownloadDao.getInstance().create(download)){
            downloadLrc(download);
            return 0;
        }else{
            return R.string.sp_persistence_fail;
        }
    }

    private void downloadLrc(final WorkDownload download) {
        if(download.getLrcDownloaded()){
            downloadResource(download);
        }else{
            lrcDownloader = new LrcDownloadPresenter(download, new FileDownloadThread.DownloadListener() {
                @Override
                public void onSuccess() {
                    downloadResource(download);
                }

                @Override
                public void onProgress(long progress, long total) {
                    //根据两个阶段占比计算下载进度
                    if(ValidationUtils.isNonEmptyCollection(listeners)){
                        for(WorkDownloadService.DownloadListener listener:listeners){
                            // Lyrics pass the bounds 0 and 10 and the resource stage passes 10 and
                            // 100, so the lyrics stage covers the first tenth of the combined
                            // range.
                            listener.onProgress(progress,total,0,10);
                        }
                    }
                }

                @Override
                public void onError(String message) {
                    // A lyrics error does not stop the work: the resource stage still starts, and
                    // listeners never see the lyrics error.
                    downloadResource(download);
                }
            });
            lrcDownloader.start();
        }
    }

    private void downloadResource(final WorkDownload download) {
        // Replaces any earlier resource thread reference; onFinished reaches the listeners only on
        // this stage's success.
        resourceDownloader = new ResourceDownloadPresenter(download, new FileDownloadThread.DownloadListener() {
            @Override
            public void onSuccess() {
                AnalyticsTracker.logEvent("download_success");
                if(ValidationUtils.isNonEmptyCollection(listeners)){
                    for(WorkDownloadService.DownloadListener listener:listeners){
                        listener.onFinished();
                    }
                }
            }

            @Override
            public void onProgress(long progress, long total) {
                if(ValidationUtils.isNonEmptyCollection(listeners)){
                    for(WorkDownloadService.DownloadListener listener:listeners){
                        listener.onProgress(progress,total,10,100);
                    }
                }
            }

            @Override
            public void onError(String message) {
                // Unlike a lyrics failure, a resource failure ends the work and is passed to each
                // listener.
                if(ValidationUtils.isNonEmptyCollection(listeners)){
                    for(WorkDownloadService.DownloadListener listener:listeners){
                        listener.onError(message);
                    }
                }
            }
        });
        resourceDownloader.start();
    }

    /**
     * The resource thread is checked first because it runs after the lyrics; the method returns
     * null when neither stage is running.
     */
    public String getCurrentWorkId(){
        if(resourceDownloader!=null
                &&!resourceDownloader.isFinished()){
            return resourceDownloader.getWorkId();
        }else if(lrcDownloader!=null
                &&!lrcDownloader.isFinished()){
            return lrcDownloader.getWorkId();
        }
        return null;
    }
}
