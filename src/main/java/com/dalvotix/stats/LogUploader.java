/*
 * Uploads rotated stat log files to the stats server one at a time, oldest first, and deletes each
 * file the server accepts. The thread loops while running is true. When the network is up, it
 * keeps picking the oldest rotated file and uploading it, then blocks on its own monitor until
 * StatsReporter.flush sets flushed and notifies it. The flushed flag records a flush that arrives
 * while the thread is busy, so that wake-up is not lost. A rejected or failed upload clears
 * running, which ends the loop after the next wake-up.
 */
package com.dalvotix.stats;

import com.dalvotix.MainApplication;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.utils.NetworkUtils;
import com.midenix.songengine.utils.LogUtils;

import java.io.File;

import io.reactivex.functions.Consumer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class LogUploader extends Thread {
    private boolean running = true;
    boolean flushed = false;

    /**
     * Only names of the form stat.log.<suffix> count; the live file stat.log splits into two parts
     * and is skipped. Suffixes compare as strings, so of stat.log.1500 and stat.log.1200 the
     * second is returned. A null result means no rotated file is waiting.
     */
    private String findOldestLog() {
        String[] fileList = MainApplication.getInstance().getFilesDir().list();
        String oldestFile = null;
        String oldestFileTimeStamp = null;
        for (String fileName : fileList) {
            if (fileName.startsWith("stat.log")) {
                String[] parts = fileName.split("\\.");
                if (parts.length != 3) {
                    continue;
                } else {
                    String timestamp = parts[2];
                    if (oldestFileTimeStamp == null || oldestFileTimeStamp.compareTo(timestamp) > 0) {
                        oldestFile = fileName;
                        oldestFileTimeStamp = timestamp;
                    }
                }
            }
        }
        return oldestFile;
    }

    private void uploadLog(String logFile) {
        final File dataDir = MainApplication.getInstance().getFilesDir();

        MultipartBody.Part part = MultipartBody.Part.createFormData("log",
                logFile,
                RequestBody.create(MediaType.parse("text/plain"),
                        new File(dataDir, logFile)));

        // A response code of 0 deletes the uploaded file, while any other code or an error clears
        // running so the loops stop retrying.
        ServiceManager.INS.getUploadService().uploadFileToUrl(StatsReporter.uploadUrl, part).subscribe(new Consumer<ServerResponse<Object>>() {
            @Override
            public void accept(ServerResponse<Object> serverResponse) throws Exception {
                if (serverResponse.getCode() == 0) {
                    new File(dataDir, logFile).delete();
                    LogUtils.debug("LogUploader", "send success: " + logFile);
                } else {
                    running = false;
                    LogUtils.error("LogUploader", "send fail: " + serverResponse.getCode() + ", " + serverResponse.getMessage());
                }
            }
        }, new ErrorConsumer() {
            @Override
            public void handleError(Throwable throwable) throws Exception {
                running = false;
                LogUtils.error("LogUploader", "send fail: " + throwable.getMessage());
            }
        });
    }

    @Override
    public void run() {
        while (running) {
            if (NetworkUtils.isNetworkAvailable(MainApplication.getInstance())) {
                do {
                    String oldestLog = findOldestLog();
                    if (oldestLog == null) {
                        break;
                    } else {
                        uploadLog(oldestLog);
                        if (!running) {
                            break;
                        }
                    }
                } while (NetworkUtils.isNetworkAvailable(MainApplication.getInstance()));
            }

            // The thread waits only when no flush arrived since the last wait; an interrupt is
            // printed and the outer loop goes on.
            try {
                synchronized (this) {
                    if (!flushed) {
                        wait();
                    }
                    flushed = false;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
