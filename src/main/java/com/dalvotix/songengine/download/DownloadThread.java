/*
 * Downloads one file on its own thread, resuming from session.downloadedLength through a Range
 * header and appending to the file when bytes already exist. The Etag, progress, completion and
 * errors go to the listener, and completion also logs an analytics event. Connect and timeout
 * failures retry by recursion, while other IO errors end with onError. cancel sets a volatile flag
 * that is checked before each attempt, after the response and on each chunk, and a cancelled
 * thread returns without reporting.
 */
package com.dalvotix.songengine.download;

import android.os.Bundle;

import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.ormlite.model.Accompaniment;
import com.midenix.songengine.utils.IoUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadThread extends Thread {
    private String url;
    private String filePath;
    /**
     * volatile because cancel is called from another thread while run reads the flag in its loop.
     */
    private volatile boolean cancelled;
    private Accompaniment accompaniment;
    private DownloadConfig session;
    private long startTime;
    private DownloadListener listener;

    public DownloadThread(String url, String filePath, Accompaniment accompaniment,
                          DownloadConfig session) {
        this.url = url;
        this.filePath = filePath;
        this.accompaniment = accompaniment;
        this.session = session;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        startTime = System.currentTimeMillis();
        // Attempts are numbered 0 to 3, so a download gets at most four tries before "retry count
        // out".
        downloadWithRetry(0);
    }

    private void downloadWithRetry(int retries) {
        if (cancelled) {
            return;
        }

        if (retries > 3) {
            if (listener != null && !cancelled) {
                listener.onError("retry count out");
            }
            return;
        }

        FileOutputStream outputStream = null;
        Response response = null;
        try {
            // 从已下载的位置继续下载
            Request request = new Request.Builder().url(url)
                    .addHeader("Range", "bytes=" + session.downloadedLength + "-" + session.contentLength)
                    .build();
            response = session.getClient().newCall(request).execute();
            if (cancelled) {
                return;
            }

            if (response.isSuccessful()) {
                String etag = response.header("Etag");
                if (listener != null) {
                    listener.onEtag(etag);
                }

                ResponseBody body = response.body();
                if (body != null) {
                    InputStream inputStream = body.byteStream();
                    // The file is appended only when bytes were already downloaded. With 0 it is
                    // truncated and written from the start.
                    outputStream = new FileOutputStream(filePath, session.downloadedLength > 0);
                    byte[] data = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(data)) > 0) {
                        if (cancelled) {
                            return;
                        }
                        outputStream.write(data, 0, bytesRead);
                        // Progress is stored in the shared session on each chunk, so a retry's
                        // Range header starts after the bytes already written.
                        session.downloadedLength += bytesRead;

                        if (listener != null) {
                            listener.onProgress(session.downloadedLength, session.contentLength);
                        }
                    }

                    if (listener != null) {
                        listener.onComplete();
                    }

                    // The elapsed time runs from run(), so it includes every retry.
                    long time = System.currentTimeMillis() - startTime;
                    Bundle params = new Bundle();
                    params.putLong("time-in-ms", time);
                    params.putLong("content-length", session.contentLength);
                    params.putLong("range", session.downloadedLength);
                    AnalyticsTracker.logEvent("下载歌曲用时", params);
                } else {
                    if (listener != null) {
                        listener.onError("no response body");
                    }
                }
            } else {
                if (listener != null) {
                    listener.onError("get response fail");
                }
            }
        } catch (ConnectException connectEx) {
            connectEx.printStackTrace();
            downloadWithRetry(retries + 1);
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
            IoUtils.closeQuietly(outputStream);
            downloadWithRetry(retries + 1);
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError("IOException: " + e.getMessage());
            }
        } finally {
            // On a retry, this finally runs only after the nested attempt returns, and it closes
            // this attempt's stream and body.
            IoUtils.closeQuietly(outputStream);
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
    }

    public interface DownloadListener {

        void onComplete();

        void onProgress(long current, long total);

        void onError(String errorMsg);

        void onEtag(String etag);
    }
}
