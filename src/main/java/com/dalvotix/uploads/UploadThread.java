/*
 * Runs a single record upload on its own thread in three server steps. createUploadTask registers
 * the work and returns a presigned form, uploadFile posts the audio file as multipart with that
 * form, and uploadWorkTwoStep confirms the task and yields the work id and URL. Progress, failure
 * and success go to the shared listener list and into the shared RecordHolder, whose status moves
 * from upload to fail or success. On success the local record is saved as uploaded, work details
 * are fetched and analytics are logged. For a type "2" record with an accompaniment, a reply
 * comment is also posted.
 */
package com.dalvotix.uploads;

import android.os.Bundle;

import com.dalvotix.MainApplication;
import com.dalvotix.bean.UploadTask;
import com.dalvotix.bean.UploadWorkResponse;
import com.dalvotix.bean.WorkResponse;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.InstationShareHelper;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.dao.LocalRecordDao;
import com.dalvotix.ormlite.model.LocalRecord;
import com.dalvotix.songengine.SongMixActivity;
import com.dalvotix.songengine.utils.SongFileUtils;
import com.dalvotix.ui.presenter.CommentPresenter;
import com.dalvotix.ui.song.LocalRecordFragment;
import com.dalvotix.ui.song.PublishActivity;
import com.dalvotix.ui.user.LocalRecordPlayActivity;
import com.dalvotix.uploads.LocalRecordUploadService.RecordHolder;
import com.dalvotix.uploads.LocalRecordUploadService.Status;
import com.dalvotix.uploads.LocalRecordUploadService.UploadListener;
import com.dalvotix.utils.NetworkUtils;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.ValidationUtils;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UploadThread extends Thread {
    private static final String TAG = "UploadThread";

    private OkHttpClient httpClient;

    private List<UploadListener> listeners;

    private RecordHolder recordHolder;

    /**
     * Static, so every UploadThread shares it. It is set true when an upload begins and false on
     * success or any failure, and a later thread's start or end overwrites an earlier thread's
     * value.
     */
    private static boolean uploading = false;

    /**
     * Set only after the file is found; reportUploadStats turns the elapsed time into whole
     * seconds.
     */
    private long startTime = 0;


    /**
     * listeners is the service's own list, so listeners added or removed later through the binder
     * affect this thread too.
     */
    UploadThread(RecordHolder recordHolder, List<UploadListener> listeners, OkHttpClient httpClient) {
        this.recordHolder = recordHolder;
        this.listeners = listeners;
        this.httpClient = httpClient;
    }

    public static boolean isUploading() {
        return uploading;
    }

    @Override
    public void run() {
        startUpload();
    }

    private void startUpload() {
        // A missing file fails before status, progress or the flag are set, so listeners get
        // onFail with no onStart before it.
        if (!SongFileUtils.fileExists(recordHolder.localRecord.getFilePath())) {
            reportFailure("record file not exists");
            return;
        }
        startTime = System.currentTimeMillis();
        recordHolder.status = Status.upload;
        // Progress is reset here, so a retry that reuses the holder counts again from zero against
        // the current file size.
        recordHolder.totalPos = SongFileUtils.getFileSize(recordHolder.localRecord.getFilePath());
        uploading = true;
        recordHolder.currentPos = 0;
        for (UploadListener uploadListener : listeners) {
            uploadListener.onStart(recordHolder);
        }
        // Record fields form the base, and holder fields are added on top; slides become indexed
        // keys, so two slides give slides[0] and slides[1].
        HashMap<String, String> requestMap = buildParams(recordHolder.localRecord);
        requestMap.put("coverImageId", recordHolder.coverId);
        requestMap.put("description", recordHolder.desc);
        requestMap.put("needGetUploadInfo", "1");
        requestMap.put("secret", recordHolder.privacy ? "1" : "0");
        requestMap.put("workMimeType", "audio/aac");
        if (recordHolder.slides != null) {
            for (int i = 0; i < recordHolder.slides.size(); i++) {
                requestMap.put("slides[" + i + "]", recordHolder.slides.get(i));
            }
        }
        // The rest of the upload runs inside this callback. Only code 0 moves on to the file post;
        // any other code or an error ends in onFail.
        ServiceManager.INS.getMideNixService().createUploadTask(requestMap).
                subscribe(new ServerResponseConsumer<UploadTask>() {
                    @Override
                    public void onResponse(ServerResponse<UploadTask> serverResponse) throws Exception {
                        if (serverResponse.getCode() == 0) {
                            String taskId = serverResponse.getData().getTaskId();
                            LogUtils.debug(TAG, "on response success " + taskId);
                            uploadPresigned(recordHolder.localRecord, serverResponse.getData().getPresigned(), taskId);
                        } else {
                            LogUtils.debug(TAG, "on response error " + serverResponse.getCode());
                            reportFailure("upload failed.");
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        reportFailure("Error to create upload task");
                    }
                });
    }

    /**
     * Records flagged as opera arias are sent by name. Other records are sent by song id: record
     * type "1" adds chorusType 1, and type "2" adds chorusType 10 plus the accompaniment's work id
     * as originWorkId when there is one. Any other type sends no chorusType. Duration goes out as
     * its decimal string.
     */
    public HashMap<String, String> buildParams(LocalRecord localRecord) {
        HashMap<String, String> params = new HashMap<>();
        if (localRecord.getOperaArias()) {
            params.put("workName", localRecord.getRecordName());
        } else {
            params.put("musicId", localRecord.getSongId());
            if (localRecord.getRecordType().equals("1")) {
                params.put("chorusType", "1");
            } else if (localRecord.getRecordType().equals("2")) {
                params.put("chorusType", "10");
                if (localRecord.getAccompaniment() != null) {
                    params.put("originWorkId", localRecord.getAccompaniment().getWorkId());
                }
            }
        }
        params.put("duration", localRecord.getDuration() + "");
        return params;
    }

    private void uploadPresigned(LocalRecord localRecord, UploadTask.Presigned presigned, String taskId) {
        // The task id is carried through to confirm the task once the file is sent.
        if (presigned == null || presigned.getUrl() == null || presigned.getFormData() == null) {
            reportFailure("params not enough");
            return;
        }
        File recordFile = new File(localRecord.getFilePath());
        uploadFile(presigned, recordFile, taskId, 0, 0);
    }

    /**
     * When the device has no network, the step's message is replaced with "no network" before it
     * reaches analytics and listeners. The holder is then marked fail, which is the only status
     * the binder's retryUpload accepts.
     */
    private void reportFailure(String msg) {
        if (!NetworkUtils.isNetworkAvailable(MainApplication.getInstance())) {
            msg = "no network";
        }
        Bundle params = new Bundle();
        params.putString("item_name", msg);
        AnalyticsTracker.logEvent("upload_fail", params);
        recordHolder.status = Status.fail;
        uploading = false;
        for (UploadListener uploadListener : listeners) {
            uploadListener.onFail(recordHolder, msg);
        }
    }

    /**
     * Each attempt builds a new multipart body, with the presigned form fields first and the file
     * last under "file", and posts it synchronously on this thread. Connect failures and socket
     * timeouts retry by calling this method again with the matching counter raised.
     */
    private void uploadFile(UploadTask.Presigned presigned, File file, final String taskId, int connectRetries, final int timeoutRetries) {
        // Each ConnectException re-enters with connectRetries + 1, so at most four attempts (0 to 3)
        // run before "connect time out".
        if (connectRetries > 3) {
            reportFailure("connect time out");
            return;
        }
        // Timeouts are counted apart from connect failures. Three of each still allow a seventh
        // attempt at (3, 3), and the next failure of either kind then ends it.
        if (timeoutRetries > 3) {
            reportFailure("socket time out");
            return;
        }
        final MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String[] formData : presigned.getFormData()) {
            String key = formData[0];
            String value = formData[1];
            // the presigned form values carry upload credentials, so only the field names are logged
            LogUtils.debug("upload--", key);
            multipartBody.addFormDataPart(key, value);
        }
        // Progress is published by calling onStart again with the updated holder. completeSize
        // counts only the file part's bytes, not the form fields, and listeners compare currentPos
        // with totalPos.
        ProgressRequestBody.ProgressListener progressListener = new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(long completeSize, long totalSize, boolean end) {
                if (recordHolder != null) {
                    recordHolder.currentPos = completeSize;
                }
                for (UploadListener uploadListener : listeners) {
                    uploadListener.onStart(recordHolder);
                }
            }
        };
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(RequestBody.create(MediaType.parse("audio/aac"), file), progressListener);
        multipartBody.addFormDataPart("file", file.getName(), progressRequestBody);
        RequestBody requestBody = multipartBody.build();
        Request request = new Request.Builder().url(presigned.getUrl()).post(requestBody).build();
        try {
            // execute blocks this thread until the response arrives. The body text is read only
            // for the debug log.
            Response response = httpClient.newCall(request).execute();
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                String responseText = responseBody.string();
                LogUtils.debug(TAG, "response is " + responseText);
            }
            // A successful status only means the file was accepted at the presigned URL. The task
            // must still be confirmed, and success is reported only for code 0 with a non-empty
            // work id and URL.
            if (response.isSuccessful()) {
                ServiceManager.INS.getMideNixService().uploadWorkTwoStep(taskId).
                        subscribe(new ServerResponseConsumer<UploadWorkResponse.UploadWorkData>() {
                            @Override
                            protected void onResponse(ServerResponse<UploadWorkResponse.UploadWorkData> response) throws Exception {
                                if (response.getCode() != 0) {
                                    if (ValidationUtils.isNonEmptyString(response.getMessage())) {
                                        reportFailure(response.getMessage());
                                    } else {
                                        reportFailure("upload failed");
                                    }
                                    return;
                                }
                                String workId = response.getData().getWorkId();
                                String url = response.getData().getUrl();
                                if (!ValidationUtils.isNonEmptyString(workId)) {
                                    reportFailure("upload failed, workId is null");
                                    return;
                                }
                                if (!ValidationUtils.isNonEmptyString(url)) {
                                    reportFailure("upload failed, url is null");
                                    return;
                                }
                                LogUtils.debug(TAG, "uploads success " + workId + " url is " + url);
                                reportSuccess(workId, url);
                            }
                        }, new ErrorConsumer() {
                            @Override
                            public void handleError(Throwable throwable) throws Exception {
                                reportFailure("upload failed, get workId fail");
                            }
                        });
            } else {
                reportFailure("response failure");
            }
        } catch (ConnectException e) {
            // ConnectException and SocketTimeoutException are both IOExceptions, so their catches
            // must come before the general one to be retried.
            e.printStackTrace();
            uploadFile(presigned, file, taskId, connectRetries + 1, timeoutRetries);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            uploadFile(presigned, file, taskId, connectRetries, timeoutRetries + 1);
        } catch (IOException e) {
            // Any other I/O error fails at once, without a retry.
            e.printStackTrace();
            reportFailure("exception happens");
        }
    }

    /**
     * The holder is marked success and the local record is saved with its work id before onSuccess
     * is called, so listeners see the finished state. holder.work is filled only if getWorkDetail
     * answers with code 0.
     */
    private void reportSuccess(String workId, String workUrl) {
        uploading = false;
        recordHolder.status = Status.success;
        recordHolder.localRecord.setUploaded(true);
        recordHolder.localRecord.setWorkId(workId);
        LocalRecordDao.getInstance().update(recordHolder.localRecord);
        fetchWorkInfo(workId);
        for (UploadListener uploadListener : listeners) {
            uploadListener.onSuccess(recordHolder, workId, workUrl);
        }
        reportUploadStats();
        //如果是对原作评论的合唱，要调用评论接口
        if (recordHolder.localRecord.getRecordType().equals("2") && recordHolder.localRecord.getAccompaniment() != null) {
            // The reply goes to the accompaniment's work, with the upload description as its text.
            CommentPresenter.submitComment(recordHolder.localRecord.getAccompaniment().getWorkId(),
                    recordHolder.desc, null, CommentPresenter.TYPE_REPLY, null);
        }
        // Only public uploads call markPublished.
        if (!recordHolder.privacy) {
            InstationShareHelper.INS.markPublished(true);
        }
    }

    /**
     * The generic success event is always logged, along with either a private or a public one.
     * When from is set, upload_success is also logged with the elapsed whole seconds; a start
     * 95,400 ms earlier gives 95. Events specific to the source are added when from equals the
     * simple name of the recording, publish or local-record classes. An unmatched from still logs
     * upload_success, but without a type, and the publish branch adds no type either.
     */
    private void reportUploadStats() {
        AnalyticsTracker.logEvent("jsmd_work_upload_success");
        int elapsed = (int) ((System.currentTimeMillis() - startTime) / 1000);
        String from = recordHolder.from;
        if (from == null) {
            //do nothing
        } else {
            Bundle params = new Bundle();
            if (from.equals(SongMixActivity.class.getSimpleName())) {
                Bundle typeParams = new Bundle();
                if (recordHolder.operaArias) {
                    typeParams.putString("method", "录歌时上传");
                    AnalyticsTracker.logEvent("freestyle_upload_success", typeParams);
                } else {
                    typeParams.putString("method", "录歌时上传");
                    AnalyticsTracker.logEvent("accompaniment_upload_success", typeParams);
                }
                params.putString("type", "录歌时上传");
                AnalyticsTracker.logEvent("record_upload_success");
            } else if (from.equals(PublishActivity.class.getSimpleName())) {
                AnalyticsTracker.logEvent("guide_upload_success");
            } else if (from.equals(LocalRecordFragment.class.getSimpleName())
                    || from.equals(LocalRecordPlayActivity.class.getSimpleName())) {
                Bundle typeParams = new Bundle();
                if (recordHolder.operaArias) {
                    typeParams.putString("method", "本地录音(清唱)时上传");
                    AnalyticsTracker.logEvent("freestyle_upload_success", typeParams);
                } else {
                    typeParams.putString("method", "本地录音(非清唱)时上传");
                    AnalyticsTracker.logEvent("accompaniment_upload_success", typeParams);
                }
                params.putString("type", "本地录音时上传");
                AnalyticsTracker.logEvent("local_upload_success");
            }
            //上传花费的时间
            params.putInt("upload_time", elapsed);
            AnalyticsTracker.logEvent("upload_success", params);
        }
        if (recordHolder.privacy) {
            AnalyticsTracker.logEvent("private_upload_success");
        } else {
            AnalyticsTracker.logEvent("public_upload_success");
        }
    }

    /**
     * Errors are ignored, so holder.work keeps whatever value it had before.
     */
    private void fetchWorkInfo(String workId) {
        ServiceManager.INS.getMideNixService().getWorkDetail(workId).
                subscribe(new ServerResponseConsumer<WorkResponse.workData>() {
                    @Override
                    public void onResponse(ServerResponse<WorkResponse.workData> serverResponse) throws Exception {
                        if (serverResponse.getCode() == 0) {
                            recordHolder.work = serverResponse.getData().getWork();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Only sets the status to close and calls onClose on each listener; a running HTTP call or
     * server request is not cancelled.
     */
    public void abort() {
        recordHolder.status = Status.close;
        for (UploadListener uploadListener : listeners) {
            uploadListener.onClose(recordHolder);
        }
    }

}
