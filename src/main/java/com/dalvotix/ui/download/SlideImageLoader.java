/*
 * Downloads a list of image URLs on a background thread and hands up to 15 local file paths to the
 * slide view. Each image is cached under a file named from the MD5 of its URL, so a file already
 * on disk is reused without a request. The view is held here and also read by the download thread
 * when it finishes; release() nulls it and cancels the thread, and after that the slides are never
 * set. The cancelled flag is checked before each URL, after each response and on every buffer
 * read.
 */
package com.dalvotix.ui.download;

import com.dalvotix.songengine.utils.SongFileUtils;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.IoUtils;
import com.midenix.songengine.utils.StreamUtils;
import com.midenix.songengine.utils.Md5Utils;
import com.midenix.songengine.utils.ValidationUtils;
import com.midenix.videoengine.view.SlideGlSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * @desc 下载专用的下载器
 */
public class SlideImageLoader {

    /**
     * Tag for the debug log lines written by the download thread.
     */
    private final String tag = SlideImageLoader.class.getSimpleName();
    private SlideGlSurfaceView slideView;
    /**
     * Holds only the thread started last, so release() cancels only that one if downloadSlides was
     * called more than once.
     */
    private DownloadThread downloadThread;

    public SlideImageLoader(SlideGlSurfaceView slideGlSurfaceView) {
        this.slideView = slideGlSurfaceView;
    }

    public void resume() {
        if (slideView != null) {
            slideView.resume();
        }
    }

    public void pause() {
        if (slideView != null) {
            slideView.pause();
        }
    }

    public void release() {
        if (slideView != null) {
            slideView.release();
            // Nulling the field makes later resume, pause and release calls skip the view, and
            // makes the download thread skip setSlides.
            slideView = null;
        }
        if (downloadThread != null) {
            downloadThread.cancel();
        }
    }

    /**
     * 下载图片，最多取15张后交给播放视图
     */
    public void downloadSlides(List<String> slides) {
        // Each call starts a new thread; an earlier thread is not cancelled here.
        downloadThread = new DownloadThread(slides);
        downloadThread.start();
    }

    class DownloadThread extends Thread {

        private List<String> urls;
        private OkHttpClient client;
        /**
         * Set by cancel() from another thread and read by run() and downloadFile().
         */
        private boolean cancelled = false;

        public DownloadThread(List<String> urls) {
            this.urls = urls;
            // Connect, write and read each time out after 30 seconds.
            client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }

        @Override
        public void run() {
            List<String> resolveFiles = new ArrayList<>();
            for (String url : urls) {
                if (cancelled) {
                    return;
                }
                // The same URL always maps to the same cache file, so a later run finds it via
                // exists().
                File file = SongFileUtils.getImageFile(Md5Utils.md5(url));
                if (file.exists()) {
                    LogUtils.debug(tag, "file exists: " + url);
                    resolveFiles.add(file.getAbsolutePath());
                } else {
                    LogUtils.debug(tag, "start download: " + url);
                    // A failed download is skipped, so the list can hold fewer paths than there
                    // are URLs, in URL order.
                    if (downloadFile(url, file)) {
                        LogUtils.debug(tag, "download success: " + url);
                        resolveFiles.add(file.getAbsolutePath());
                    }
                }
                // With 20 URLs that all succeed, the loop stops after the 15th, and the last 5 are
                // never fetched.
                if (resolveFiles.size() >= 15) {
                    break;
                }
            }
            // A cancel during the last download returns here without touching the view.
            if (cancelled) {
                return;
            }
            // Local copy, so the null check and setSlides use the same reference even if release()
            // nulls the field meanwhile.
            SlideGlSurfaceView view = slideView;
            // If no image resolved, the view is left as it was.
            if (view != null && ValidationUtils.isNonEmptyCollection(resolveFiles)) {
                view.setSlides(resolveFiles);
            }
        }

        /**
         * Returns true only when the full body was read and copied to file; every failure returns
         * false.
         */
        private boolean downloadFile(String url, File file) {
            // Bytes go to one temp file per thread and are copied to the cache name only after a
            // full read. A partial download never sits under that name, where the exists() check
            // would take it as complete.
            File tmpFile = SongFileUtils.getImageFile("slide_tmp_file" + getId());
            // Clears a leftover temp file from an earlier call on this thread.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            FileOutputStream fileOutputStream = null;
            Response response = null;
            try {
                Request request = new Request.Builder().url(url).build();
                response = client.newCall(request).execute();
                // Cancelled while the request ran; the finally block still closes the response.
                if (cancelled) {
                    return false;
                }
                if (!response.isSuccessful()) {
                    return false;
                }
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    return false;
                }
                InputStream inputStream = responseBody.byteStream();
                fileOutputStream = new FileOutputStream(tmpFile.getAbsolutePath());
                byte[] buffer = new byte[1024];
                int length;
                // read() returns -1 at end of stream, which ends the loop.
                while ((length = inputStream.read(buffer)) > 0) {
                    if (cancelled) {
                        return false;
                    }
                    fileOutputStream.write(buffer, 0, length);
                }
                // Runs only after the read loop ended without a cancel or exception.
                StreamUtils.copyFile(tmpFile, file);
                return true;
            } catch (ConnectException connectException) {
                connectException.printStackTrace();
                return false;
            } catch (SocketTimeoutException socketTimeoutException) {
                socketTimeoutException.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                IoUtils.closeQuietly(fileOutputStream);
                if (response != null) {
                    response.close();
                }
                // The temp file is deleted on every path, success included, since its bytes are
                // already copied.
                tmpFile.delete();
            }
        }

        /**
         * Stops work only at the next check of the flag; a read in progress is not interrupted.
         */
        public void cancel() {
            this.cancelled = true;
        }
    }

}
