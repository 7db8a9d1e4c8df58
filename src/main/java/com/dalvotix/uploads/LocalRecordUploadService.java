/*
 * Uploads a local recording through an Android service: a start command carrying a serialized
 * RecordHolder under "holder" creates and starts an UploadThread. That thread shares the service's
 * single OkHttpClient and its listener list. Clients that bind get an UploadBinder, through which
 * they add or remove listeners, read the current holder, retry a failed upload or close a finished
 * one. The holder is one shared object: the thread writes its status and progress, and the binder
 * reads them, so the binder only ever sees the holder from the latest start command.
 */
package com.dalvotix.uploads;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dalvotix.bean.Work;
import com.dalvotix.ormlite.model.LocalRecord;
import com.dalvotix.songengine.utils.PersistentCookieJar;
import com.midenix.songengine.utils.ValidationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class LocalRecordUploadService extends Service {

    private static final String TAG = "LocalRecordUploadService";

    private Binder binder;

    /**
     * Replaced on every start command and read by the binder to decide whether retry or close is
     * allowed; null until the first start.
     */
    private RecordHolder recordHolder;

    private OkHttpClient httpClient;

    private UploadThread uploadThread;

    /**
     * Passed by reference, not copied, to each UploadThread, so a listener added after a thread
     * has started still receives that thread's callbacks.
     */
    private List<UploadListener> listeners = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new UploadBinder();
        // Connecting gives up after 10 seconds, while reads and writes may each wait 90 seconds;
        // cookies go through a PersistentCookieJar built from the application context.
        httpClient = new OkHttpClient.Builder()
                .readTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .cookieJar(new PersistentCookieJar(getApplicationContext()))
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or a missing or empty "action" extra, falls through to the default
        // handling without starting an upload.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String operation = intent.getStringExtra("action");
        if (!ValidationUtils.isNonEmptyString(operation)) {
            return super.onStartCommand(intent, flags, startId);
        }
        switch (operation) {
            case "start":
                // Each start replaces the holder and thread fields; a thread started earlier keeps
                // running with its own holder.
                recordHolder = (RecordHolder) intent.getSerializableExtra("holder");
                uploadThread = new UploadThread(recordHolder, listeners, httpClient);
                uploadThread.start();
                break;
            default:
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public class UploadBinder extends Binder {

        public void addListener(UploadListener listener) {
            listeners.add(listener);
        }

        public void removeListener(UploadListener listener) {
            listeners.remove(listener);
        }

        public RecordHolder getRecordHolder() {
            return recordHolder;
        }

        public void retryUpload() {
            // The same holder is reused, so the new thread resets its progress and status in
            // place.
            if (recordHolder != null && recordHolder.status == Status.fail) {
                //此处是失败才能重试上传
                uploadThread = new UploadThread(recordHolder, listeners, httpClient);
                uploadThread.start();
            }
        }

        public void closeUpload() {
            // abort only sets the status to close and calls onClose on each listener; it does not
            // interrupt the thread.
            if (recordHolder != null && (recordHolder.status == Status.fail || recordHolder.status == Status.success)) {
                uploadThread.abort();
            }
        }

    }

    public interface UploadListener {
        void onStart(RecordHolder recordHolder);

        void onFail(RecordHolder recordHolder, String msg);

        void onSuccess(RecordHolder recordHolder, String workId, String workUrl);

        void onClose(RecordHolder recordHolder);
    }

    public static class RecordHolder implements Serializable {
        public List<String> slides;
        public boolean privacy;
        public String coverId;
        public String desc;
        public String from;
        public Status status = Status.idle;
        public LocalRecord localRecord;
        public long currentPos;
        public long totalPos;
        public boolean operaArias;
        public Work work;
        public String userId;
    }

    public enum Status {
        idle, upload, success, fail, close
    }

}
