/*
 * Downloads and prepares an accompaniment package, then binds the extracted files to its
 * Accompaniment record. The flow is start, then fetchSongInfo, then requestDownloadUrl, which
 * writes the metadata JSON and calls startFileDownload. The head check runs next, then
 * startHttpDownload, then startUnzip, and finally bindDownloadedFiles. Each async stage calls the
 * next from its own callback. The polling flag drives placeholder progress until real progress, a
 * result or a failure clears it, and localFileValid is recomputed at each decision point. Listener
 * results are posted through a Handler tied to the constructing thread, and cancel() disposes the
 * request and detaches every stage.
 */
package com.dalvotix.songengine.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.dalvotix.bean.ChorusAccompanimentInfo;
import com.dalvotix.bean.SongCheckBean;
import com.dalvotix.bean.SongDetail;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.dao.AccompanimentDao;
import com.dalvotix.ormlite.dao.UserAccompanimentDao;
import com.dalvotix.ormlite.model.Accompaniment;
import com.dalvotix.songengine.bean.SongDownloadInfo;
import com.dalvotix.songengine.bean.SongMetaInfos;
import com.dalvotix.songengine.utils.SongFileUtils;
import com.dalvotix.songengine.utils.UnzipTask;
import com.dalvotix.utils.NetworkUtils;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.ValidationUtils;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AccompanimentDownloader {
    /**
     * Outcomes of one start() run; some are called directly from the calling or response thread,
     * others are posted through handler.
     */
    public interface DownloadListener {

        void onLocalReady();

        void onNotDownloaded();

        void onDownloadNeeded(String url);

        void onProgress(int progress);

        /**
         * localDownloaded is the accompaniment file's validity recomputed at failure time, so the
         * caller knows whether a usable copy remains.
         */
        void onFailure(boolean localDownloaded, String message);
        void onPermissionDenied();
        void onUnzipResult(boolean success);
    }

    private Context context;
    private Accompaniment accompaniment;
    private SongCheckBean checkBean;
    private DownloadListener listener;
    private Disposable subscription;
    /**
     * The in-flight stages are kept here only so that cancel() can detach and stop them.
     */
    private FileHeadChecker headChecker;
    private DownloadThread httpDownloader;
    private UnzipTask zipExtractor;
    private Handler handler;
    /**
     * Stays null until requestDownloadUrl gets a success response.
     */
    private String downloadUrl;
    /**
     * The zip sits in the accompaniment's own directory, which is also where startUnzip extracts
     * it.
     */
    private String zipPath;
    private DownloadConfig downloadConfig = new DownloadConfig();
    /**
     * Time of the last forwarded download progress, used to throttle updates to one per 300 ms.
     */
    private long lastProgressTime;
    private boolean localFileValid = false;
    /**
     * Placeholder ticks count 0 to 5; download progress then fills 5 to 95 and unzip fills 95 to
     * 100.
     */
    private final int maxPlaceholderProgress = 5;
    private final int progressScale = 90;
    private final int progressOffset = 5;
    /**
     * Placeholder ticks continue only while this is true; any real progress, result, permission
     * refusal or failure clears it.
     */
    private boolean polling = false;

    public AccompanimentDownloader(Context context, DownloadListener listener, Accompaniment accompaniment, SongCheckBean checkBean) {
        this.context = context;
        this.listener = listener;
        this.accompaniment = accompaniment;
        this.checkBean = checkBean;
        // The no-argument Handler binds to the current thread's Looper, so the object must be
        // built on a thread that has one, normally the main thread.
        this.handler = new Handler();
        this.zipPath = SongFileUtils.getAccompanimentDir(accompaniment.getId()).getAbsolutePath() + "/" + accompaniment.getId() + ".zip";
    }

    /**
     * Valid means a non-empty stored path that points to an existing file; the zip alone does not
     * count.
     */
    private boolean isLocalFileValid(Accompaniment accompaniment) {
        return ValidationUtils.isNonEmptyString(accompaniment.getFilePath()) && new File(accompaniment.getFilePath()).exists();
    }

    public void start() {
        // Placeholder ticks start before the check, so they keep running in every branch that does
        // not clear polling.
        startPolling();
        localFileValid = isLocalFileValid(accompaniment);

        if (localFileValid) {
            // For type "1" a valid local file is reported ready at once, with no size check and no
            // network request.
            if (accompaniment.getAccompanimentType().equals("1")) {
                polling = false;
                listener.onLocalReady();
            }else if (checkBean.getSize() != null) {
                File zipFile = new File(zipPath);
                boolean fileValid = zipFile.exists() && checkBean.getSize().longValue() == zipFile.length();
                if (fileValid) {
                    polling = false;
                    listener.onLocalReady();
                } else {
                    listener.onDownloadNeeded(downloadUrl);
                }
            } else {
                // With no known size the local copy is reported ready, yet the info and URL
                // requests still run, and the head check may later report onDownloadNeeded.
                listener.onLocalReady();
                fetchSongInfo();
            }
        } else {
            listener.onNotDownloaded();
            fetchSongInfo();
        }
    }

    /**
     * Every outcome continues to requestDownloadUrl; only code 0 copies name and artists into the
     * record and persists them, so writeMetaInfo can include them.
     */
    private void fetchSongInfo() {
        subscription = ServiceManager.INS.getMideNixService()
                .getSongDetail(accompaniment.getSongId(), "1")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<SongDetail>() {
                    @Override
                    protected void onResponse(ServerResponse<SongDetail> response) throws Exception {
                        if (response.getCode() == 0) {
                            accompaniment.setSongName(response.getData().getMusic().getName());
                            accompaniment.setArtists(response.getData().getMusic().getArtists());
                            AccompanimentDao.getInstance().update(accompaniment);
                            requestDownloadUrl();
                        } else {
                            requestDownloadUrl();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        requestDownloadUrl();
                    }
                });
    }

    /**
     * Type "0" asks for song download info by song id, type "1" asks for a chorus accompaniment by
     * work id, and any other type makes no request.
     */
    public void requestDownloadUrl() {
        if(accompaniment.getAccompanimentType().equals("0")){
            LogUtils.debug("AccompanimentDownloader","getVersion down load id "+ accompaniment.getSongId());
            subscription =
                    ServiceManager.INS.getMideNixService()
                            .getSongDownloadInfo(accompaniment.getSongId())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new ServerResponseConsumer<SongDownloadInfo.DownloadInfo>() {
                                @Override
                                protected void onResponse(ServerResponse<SongDownloadInfo.DownloadInfo> r) throws Exception {
                                    if (r.getCode() == 0) {
                                        downloadUrl = r.getData().getDownloadUrl();
                                        // The metadata JSON is written before the download starts,
                                        // using whatever name and artists are on the record at
                                        // this point.
                                        writeMetaInfo();
                                        startFileDownload();
                                    } else {
                                        reportFailure("get url fail: " + r.getCode() + ", " + r.getMessage());
                                    }
                                }
                            }, new ErrorConsumer() {

                                @Override
                                public void handleError(Throwable throwable) throws Exception {
                                    reportFailure("get url fail: " + throwable.getMessage());
                                }
                            });
        }else if(accompaniment.getAccompanimentType().equals("1")){
            LogUtils.debug("AccompanimentDownloader","getVersion down load id "+ accompaniment.getWorkId());
            subscription = ServiceManager.INS.getMideNixService()
                    .getChorusAccompaniment(accompaniment.getWorkId())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ServerResponseConsumer<ChorusAccompanimentInfo>() {
                        @Override
                        protected void onResponse(ServerResponse<ChorusAccompanimentInfo> r) throws Exception {
                            if (r.getCode() == 0) {
                                downloadUrl = r.getData().getResource();
                                writeMetaInfo();
                                startFileDownload();
                            } else if(r.getCode() == 10430){
                                notifyNoPermission();
                            }else{
                                reportFailure("get url fail: " + r.getCode() + ", " + r.getMessage());
                            }
                        }
                    }, new ErrorConsumer() {

                        @Override
                        public void handleError(Throwable throwable) throws Exception {
                            reportFailure("get url fail: " + throwable.getMessage());
                        }
                    });
        }
    }

    private void notifyNoPermission(){
        polling = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPermissionDenied();
            }
        });
    }

    private void startPolling() {
        polling = true;
        scheduleProgress(0);
    }

    // Reports a small placeholder progress once a second until real download progress arrives.
    private void scheduleProgress(final int progress) {
        // Each tick reports the current value and schedules the next one a second later. Starting
        // from 0, this gives at most six reports (0 through 5), and the call for 6 schedules
        // nothing.
        if (progress <= maxPlaceholderProgress) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (polling) {
                        listener.onProgress(progress);
                        scheduleProgress(progress + 1);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Logs an analytics event with the current network type, then compares the remote file with
     * the local zip before deciding to download.
     */
    private void startFileDownload() {
        String networkType = NetworkUtils.getNetworkType(context);
        Bundle params = new Bundle();
        params.putString("network", networkType);
        AnalyticsTracker.logEvent("accompaniment_download", params);

        headChecker = new FileHeadChecker(downloadUrl, zipPath, accompaniment, downloadConfig);
        headChecker.setListener(new FileHeadChecker.CheckListener() {
            @Override
            public void onCheckResult(boolean alreadyDownloaded) {
                if (alreadyDownloaded) {
                    // When the remote zip matches but no extracted accompaniment file exists, the
                    // stored etag is cleared and the whole check runs again.
                    if (!localFileValid) {
                        accompaniment.setFileEtag(null);
                        startFileDownload();
                    } else {
                        polling = false;
                        listener.onLocalReady();
                    }
                } else {
                    // A valid local copy exists but differs from the remote, so the listener only
                    // hears onDownloadNeeded and no download starts here.
                    if (localFileValid) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadNeeded(downloadUrl);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onNotDownloaded();
                            }
                        });
                        // With no usable local copy the download starts at once, right after
                        // posting onNotDownloaded.
                        startHttpDownload();
                    }
                }
            }

            @Override
            public void onError(String errorMessage) {
                reportFailure(errorMessage);
            }
        });
        headChecker.start();
    }

    public void startHttpDownload() {
        httpDownloader = new DownloadThread(downloadUrl, zipPath, accompaniment, downloadConfig);
        httpDownloader.setListener(new DownloadThread.DownloadListener() {
            @Override
            public void onComplete() {
                startUnzip();
            }

            @Override
            public void onError(String errorMessage) {
                reportFailure(errorMessage);
            }

            @Override
            public void onEtag(String etag) {
                // The etag is stored and status "1" is persisted as soon as the server sends one;
                // startUnzip sets status "0" after a successful extraction.
                accompaniment.setFileEtag(etag);
                accompaniment.setAccompanimentStatus("1");
                AccompanimentDao.getInstance().update(accompaniment);
            }

            @Override
            public void onProgress(final long current, final long total) {
                // The first real progress stops the placeholder ticks.
                polling = false;
                // Updates are forwarded at most once per 300 ms; progress arriving inside that
                // window is dropped, not queued.
                if (System.currentTimeMillis() - lastProgressTime > 300) {
                    lastProgressTime = System.currentTimeMillis();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Download covers the 5..95 range of the overall progress
                            float p = (current * 1f / total) * progressScale + progressOffset;
                            // E.g. 30 MB of 60 MB gives 0.5 * 90 + 5 = 50, and the float is
                            // truncated by the int cast.
                            listener.onProgress((int) p);
                        }
                    });
                }
            }
        });
        httpDownloader.start();
    }

    private void startUnzip() {
        // Extracts into the zip's parent directory, the same one that bindDownloadedFiles scans.
        zipExtractor = new UnzipTask(zipPath, new File(zipPath).getParent());
        zipExtractor.setListener(new UnzipTask.UnzipListener() {
            @Override
            public void onFinish() {
                bindDownloadedFiles(SongFileUtils.getAccompanimentDir(accompaniment.getId()), accompaniment);

                // Validity is judged only after the extracted files are bound, so success means an
                // accompaniment file was found and exists.
                localFileValid = isLocalFileValid(accompaniment);

                if (localFileValid) {
                    // Only on success is status "0" stored, along with the real size of the
                    // extracted accompaniment file.
                    accompaniment.setAccompanimentStatus("0");
                    accompaniment.setFileSize(new File(accompaniment.getFilePath()).length());
                    AccompanimentDao.getInstance().update(accompaniment);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUnzipResult(localFileValid);
                    }
                });
            }

            @Override
            public void onProgress(final float progress) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unzipping covers the last 95..100 range
                        listener.onProgress((int) (progress * 5 + 95));
                    }
                });
            }

            @Override
            public void onError(int errorType) {
                reportFailure("unzip fail");
            }
        });
        zipExtractor.unzip();
    }

    /**
     * Serializes only the non-empty name, artists and initiator id to a JSON file in the
     * accompaniment directory; a write error is only printed and the download still goes ahead.
     */
    private void writeMetaInfo() {
        SongMetaInfos songmetaInfos = new SongMetaInfos();
        if (ValidationUtils.isNonEmptyString(accompaniment.getSongName())) {
            songmetaInfos.setSongNames(accompaniment.getSongName());
        }
        if (ValidationUtils.isNonEmptyString(accompaniment.getArtists())) {
            songmetaInfos.setSongSingers(accompaniment.getArtists());
        }
        if (ValidationUtils.isNonEmptyString(accompaniment.getInitiatorId())) {
            songmetaInfos.setInitiatorId(accompaniment.getInitiatorId());
        }
        Gson gson = new Gson();
        String result = gson.toJson(songmetaInfos);
        LogUtils.debug("AccompanimentDownloader","metaInfo is "+result);
        File metaFile = SongFileUtils.getFile(SongFileUtils.getAccompanimentDir(accompaniment.getId()), "json");
        try (FileOutputStream fos = new FileOutputStream(metaFile)) {
            fos.write(result.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops placeholder ticks and recomputes validity before posting, so the listener gets the
     * state as it is at failure time.
     */
    private void reportFailure(final String errMsg) {
        polling = false;
        localFileValid = isLocalFileValid(accompaniment);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(localFileValid, errMsg);
            }
        });
    }

    /**
     * Each stage has its listener cleared before being cancelled; the unzip task is only detached
     * and not stopped.
     */
    public void cancel() {
        polling = false;
        if (subscription != null) {
            subscription.dispose();
        }

        if (headChecker != null) {
            headChecker.setListener(null);
            headChecker.cancel();
        }

        if (httpDownloader != null) {
            httpDownloader.setListener(null);
            httpDownloader.cancel();
        }

        if (zipExtractor != null) {
            zipExtractor.setListener(null);
        }
    }

    /**
     * Binds any files already in the directory and persists the record and its user link under the
     * fixed key "user_id_common". It then runs start(), whose validity check sees the freshly
     * bound paths.
     */
    public void saveAndStart() {
        AccompanimentDownloader.bindDownloadedFiles(SongFileUtils.getAccompanimentDir(accompaniment.getId()), accompaniment);

        AccompanimentDao.getInstance().createOrUpdate(accompaniment);

        UserAccompanimentDao.getInstance().createOrUpdate("user_id_common", accompaniment, true);
        start();
    }

    /**
     * Matches files by substring in this order, so a name containing both "accompaniment" and
     * "raw" sets only filePath, and a later match of the same kind overwrites an earlier one. The
     * size is filled only when the stored size is 0, and an unlistable or empty directory leaves
     * the record unchanged.
     */
    public static void bindDownloadedFiles(File accompanimentFileDir, Accompaniment accompaniment) {
        if (accompanimentFileDir.list() != null && accompanimentFileDir.listFiles().length > 0) {
            for (File file : accompanimentFileDir.listFiles()) {
                String name = file.getName();
                if (name.contains("accompaniment")) {
                    accompaniment.setFilePath(file.getAbsolutePath());
                    if (accompaniment.getFileSize().longValue() == 0L) {
                        accompaniment.setFileSize(file.length());
                    }
                } else if (name.contains("raw")) {
                    accompaniment.setOriginPath(file.getAbsolutePath());
                } else if (name.contains("lyrics")) {
                    accompaniment.setLyricPath(file.getAbsolutePath());
                } else if (name.contains("cover")) {
                    accompaniment.setCoverPath(file.getAbsolutePath());
                }
            }
        }
    }
}
