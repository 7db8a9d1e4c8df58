/*
 * Checks a remote file with a HEAD request before it is downloaded, storing the results in the
 * shared DownloadConfig. run sets contentLength from the Content-Length header. It then compares
 * the server Etag with the accompaniment's stored Etag to choose downloadedLength: it keeps a
 * matching partial file and deletes a stale or oversized one. The listener gets
 * onCheckResult(true) when the local file is already complete, onCheckResult(false) when a
 * download must start or resume, and onError otherwise. cancel only stops callbacks, not the
 * request.
 */
package com.dalvotix.songengine.download;

import com.dalvotix.ormlite.model.Accompaniment;
import com.midenix.songengine.utils.ValidationUtils;

import java.io.File;

import okhttp3.Request;
import okhttp3.Response;

public class FileHeadChecker extends Thread {
    private String url;
    private String filePath;
    private Accompaniment accompaniment;
    private DownloadConfig session;
    private boolean cancelled = false;
    private CheckListener listener;

    public FileHeadChecker(String url, String filePath, Accompaniment accompaniment,
                           DownloadConfig session) {
        this.url = url;
        this.filePath = filePath;
        this.accompaniment = accompaniment;
        this.session = session;

        // The target directory is created in the constructor, on the calling thread, before any
        // download writes to it.
        File file = new File(filePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public void setListener(CheckListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Response response = null;
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .method("HEAD", null)
                    .build();
            response = session.getClient().newCall(request).execute();
            File file = new File(filePath);
            if (response.isSuccessful()) {
                String contentLengthString = response.header("Content-Length");
                // A missing or empty Content-Length ends the check with an error, since no range
                // can be built without it.
                if (!ValidationUtils.isNonEmptyString(contentLengthString)) {
                    if (listener != null && !cancelled) {
                        listener.onError("no content length");
                    }
                    return;
                }

                // A non-numeric length throws here. The catch below reports it through the
                // listener.
                session.contentLength = Long.parseLong(contentLengthString);
                // A length of 0 or below is rejected before any file handling.
                if (session.contentLength <= 0) {
                    if (listener != null && !cancelled) {
                        listener.onError("content invalid");
                    }
                    return;
                }

                String etag = response.header("Etag");
                // A matching Etag means the local bytes belong to the same server file. For
                // example, a 3000-byte file against 5000 keeps downloadedLength 3000 and reports
                // false, so the download resumes.
                if (ValidationUtils.isNonEmptyString(etag)
                        && etag.equals(accompaniment.getFileEtag())) {
                    if (file.exists()) {
                        session.downloadedLength = file.length();
                        if (session.downloadedLength == session.contentLength) {
                            if (listener != null && !cancelled) {
                                listener.onCheckResult(true);
                            }
                            return;
                        }
                        // A file longer than the server's length cannot be a prefix of it, so it
                        // is deleted and the download starts over.
                        if (session.downloadedLength > session.contentLength) {
                            session.downloadedLength = 0;
                            file.delete();
                        }
                    } else {
                        session.downloadedLength = 0;
                    }

                    if (listener != null && !cancelled) {
                        listener.onCheckResult(false);
                    }
                } else {
                    // A missing or differing Etag throws away any local copy and starts from 0.
                    session.downloadedLength = 0;
                    file.delete();
                    if (listener != null && !cancelled) {
                        listener.onCheckResult(false);
                    }
                }
            } else {
                if (listener != null && !cancelled) {
                    listener.onError("head response fail");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (listener != null && !cancelled) {
                listener.onError("head request fail");
            }
        } finally {
            if (response != null) {
                // The response is closed on every path, including the early returns above.
                response.close();
            }
        }
    }

    public interface CheckListener {

        void onError(String errorMsg);

        void onCheckResult(boolean downloaded);
    }
}
