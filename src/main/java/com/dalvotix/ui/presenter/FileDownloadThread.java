/*
 * Downloads one URL to a file on a background thread and reports progress, success and errors to a
 * DownloadListener. If the file already has bytes, it resumes with an HTTP Range header starting
 * at the file's length. Subclasses set url and filePath and receive hooks for the first content
 * length, a range that is already fully on disk, completion, and progress saving on error. run
 * calls downloadWithRetry, which calls itself again after a socket timeout or connect failure, and
 * marks the thread finished once the attempts end.
 */
package com.dalvotix.ui.presenter;

import com.dalvotix.ormlite.model.WorkDownload;
import com.midenix.songengine.utils.IoUtils;
import com.midenix.songengine.utils.ValidationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class FileDownloadThread extends Thread {
    protected WorkDownload download;
    protected DownloadListener listener;
    private boolean canceled;
    /**
     * Set only after downloadWithRetry returns, whether it succeeded, failed or stopped early;
     * WorkDownloadManager polls this flag to tell whether a downloader is still busy.
     */
    private boolean finished = false;
    private OkHttpClient httpClient;
    /**
     * Counts bytes on disk including the resume offset, and keeps its value across retries;
     * reportError saves it, so a failure before any body is read saves the value from an earlier
     * attempt, or 0.
     */
    private long downloadedBytes;
    protected String url;
    protected String filePath;

    public interface DownloadListener {
        void onSuccess();

        void onProgress(long progress, long total);

        void onError(String message);
    }

    public FileDownloadThread(WorkDownload download, DownloadListener listener) {
        this.download = download;
        this.listener = listener;
    }

    public String getWorkId(){
        return download.getWorkId();
    }

    public boolean isFinished(){
        return finished;
    }

    @Override
    public void run() {
        super.run();
        downloadWithRetry(0);
        finished = true;
    }

    /**
     * retry counts earlier attempts: calls with retry 0 to 3 make four tries in all, and the fifth
     * call reports "retry count out".
     */
    private void downloadWithRetry(int retry) {
        if(canceled){
            return;
        }
        if(retry>3){
            reportError("retry count out");
            return;
        }
        File file = new File(filePath);
        long startPoint = 0;
        // Resume point: a 5000-byte partial file sends "Range: bytes=5000-".
        if(file.exists()){
            startPoint = file.length();
        }
        FileOutputStream os = null;
        InputStream is = null;
        long contentLength = 0;
        Response response = null;
        try {
            if(!ValidationUtils.isNonEmptyString(url)){
                reportError("empty url");
                return;
            }
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Range", "bytes=" + startPoint + "-")
                    .build();
            response = getHttpClient().newCall(request).execute();
            if(canceled){
                return;
            }
            if(!response.isSuccessful()){
                // A 416 reply to a non-zero range means the file already holds every byte, so it
                // counts as success without reading a body.
                if(response.code()==416&&startPoint>0){
                    onRangeNotSatisfiable(startPoint,true);
                    if(listener!=null) {
                        listener.onSuccess();
                    }
                }else{
                    reportError("get response fail");
                }
                return;
            }
            if(startPoint>0&&response.code()!=206){
                startPoint = 0;
            }
            // This is the length of this response only, so when resuming it is the remaining byte
            // count; a missing header leaves contentLength at 0.
            String contentLengthString = response.header("Content-Length");
            if(ValidationUtils.isNonEmptyString(contentLengthString)){
                contentLength = Long.parseLong(contentLengthString);
                if(contentLength<=0){
                    reportError("no response body");
                    return;
                }
            }

            // Reported only for a fresh download, so the value passed on is the full file size.
            if(startPoint==0){
                onContentLength(contentLength);
            }
            ResponseBody body = response.body();
            if(body==null){
                reportError("no response body");
                return;
            }
            is = body.byteStream();
            os = new FileOutputStream(filePath,startPoint>0);
            byte[] data = new byte[1024];
            int length;
            downloadedBytes = startPoint;
            while ((length = is.read(data)) > 0) {
                if(canceled){
                    return;
                }
                os.write(data, 0, length);
                downloadedBytes+=length;
                //下载进度
                if(listener!=null) {
                    // Total is offset plus the remaining length: resuming at 5000 with
                    // Content-Length 3000 reports a total of 8000; an unknown length reports 0.
                    listener.onProgress(downloadedBytes,contentLength>0?startPoint+contentLength:contentLength);
                }
            }
            onFinished(true);
            if(listener!=null) {
                listener.onSuccess();
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            IoUtils.closeQuietly(os);
            downloadWithRetry(retry+1);
        }catch (ConnectException e) {
            e.printStackTrace();
            downloadWithRetry(retry+1);
        }catch (IOException e) {
            e.printStackTrace();
            reportError("IOException: "+e.getMessage());
        } finally {
            IoUtils.closeQuietly(os);
            if(response!=null){
                response.close();
            }
        }
    }

    protected abstract void onContentLength(long contentLength);

    protected abstract void onRangeNotSatisfiable(long length, boolean finished);

    protected abstract void onFinished(boolean success);

    /**
     * Saves progress before the listener hears of the failure, so a later start can resume from
     * the saved count.
     */
    private void reportError(String message) {
        saveProgress(downloadedBytes);
        if(listener!=null) {
            listener.onError(message);
        }
    }

    protected abstract void saveProgress(long progress);

    /**
     * Built on first use and reused by every retry, with 30-second connect, read and write
     * timeouts.
     */
    private OkHttpClient getHttpClient() {
        if(httpClient==null){
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }
}
