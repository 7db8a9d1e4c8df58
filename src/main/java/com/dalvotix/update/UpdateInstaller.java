/*
 * Carries out an app update chosen by the saved UpdateBean. With isUrlForce, Android O and later
 * just open the APK URL in a viewer, while older versions download the APK with DownloadTask and
 * launch the package installer on it. Otherwise the app's own market details page opens, falling
 * back to the bean's update URL. DownloadTask names the file from the MD5 of the APK URL, so a
 * retry, such as the one handleActivityResult starts, continues the same file with an HTTP Range
 * request.
 */
package com.dalvotix.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.karaoke.boomsing.R;
import com.dalvotix.MyPreference;
import com.dalvotix.songengine.utils.SongFileUtils;
import com.dalvotix.utils.DialogUtil;
import com.dalvotix.view.ProgressDialog;
import com.dalvotix.view.ToastUtil;
import com.midenix.songengine.utils.IoUtils;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.Md5Utils;
import com.midenix.songengine.utils.ValidationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpdateInstaller {
    public interface UpdateListener {
    }
    private UpdateListener listener;
    private Context context;

    public UpdateInstaller(UpdateListener listener,Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void startUpdate() {
        if(MyPreference.INS.loadUpdateBean().isUrlForce()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MyPreference.INS.loadUpdateBean().getUpdateTips().getApkUrl())));
                return;
            }
            DownloadTask task = new DownloadTask(context);
            task.execute();
        } else {
            try {
                String packageName = context.getPackageName();
                // The market URI opens only when some activity resolves it; no match, or any
                // exception along the way, opens the update URL instead.
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (ValidationUtils.isNonEmptyCollection(context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY))) {
                    context.startActivity(intent);
                } else {
                    openUpdateUrl(context);
                }
            } catch (Exception e) {
                openUpdateUrl(context);
            }
        }
    }

    private void openUpdateUrl(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MyPreference.INS.loadUpdateBean().getUpdateTips().getUrl())));
    }


    /**
     * Runs chmod through Runtime.exec, and a failure to start the process is only printed.
     */
    public static void makeExecutable(String path) {
        String command = "chmod 755 " + path;//授予APK文件755的权限 owner: read、write、execute; others: read、execute
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds the context weakly so the task does not keep it alive. The progress dialog and target
     * file are set on the main thread in onPreExecute, before doInBackground reads them.
     */
    static class DownloadTask extends AsyncTask<String, Integer, Boolean> {
        private ProgressDialog progressDialog;
        private File apkFile;
        private WeakReference<Context> contextRef;


        DownloadTask(Context context) {
            this.contextRef = new WeakReference<Context>(context);
        }

        @Override
        protected void onPreExecute() {
            Context context = contextRef.get();
            progressDialog = DialogUtil.showDialog(context, context.getString(R.string.sp_download));
            apkFile = new File(SongFileUtils.getDownloadDir(), Md5Utils.md5(MyPreference.INS.loadUpdateBean().getUpdateTips().getApkUrl()) + ".apk");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // The length already on disk becomes the Range start, so an existing 400-byte file
            // asks for bytes=400-.
            long currentBytes = apkFile.exists() ? apkFile.length() : 0;
            Request request = new Request.Builder()
                    .url(MyPreference.INS.loadUpdateBean().getUpdateTips().getApkUrl())
                    .addHeader("Range", "bytes=" + currentBytes + "-")
                    .build();
            Call call = httpClient.newCall(request);

            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            Response response = null;

            try {
                response = call.execute();
                long fileLength = 0;
                if (!response.isSuccessful()) {
                    // A 416 with bytes already on disk means the range starts past the end, which
                    // is taken as a finished download.
                    if (response.code() == 416 && currentBytes  > 0) {
                        return true;
                    }
                    return false;
                }
                // Any success other than 206 means the server sent the whole file, so currentBytes
                // drops to 0 and the file is overwritten rather than appended to.
                if (response.code() != 206) {
                    currentBytes = 0;
                }

                String contentLength = response.header("Content-Length");
                // A missing Content-Length leaves fileLength at 0, which turns off progress
                // updates, while a present value of zero or less fails the download.
                if (ValidationUtils.isNonEmptyString(contentLength)) {
                    fileLength = Long.parseLong(contentLength);
                    if (fileLength <= 0) {
                        return false;
                    }
                }

                ResponseBody body = response.body();
                if (body == null) {
                    return false;
                }
                inputStream = body.byteStream();
                fileOutputStream = new FileOutputStream(apkFile, currentBytes > 0);

                byte[] buffer = new byte[1024];
                long appendedLength = currentBytes;
                int read = 0;
                while ((read = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, read);
                    appendedLength += read;
                    if (fileLength > 0) {
                        // With a 206, Content-Length counts only the remaining bytes, so the total
                        // is fileLength + currentBytes. With 400 bytes on disk and 600 remaining,
                        // reading 100 more gives 500 * 100 / 1000 = 50 percent.
                        publishProgress((int) (appendedLength * 100 / (fileLength + currentBytes)));
                    }
                }
                fileOutputStream.flush();
                String LOG_TAG = UpdateInstaller.class.getSimpleName();

                LogUtils.debug(LOG_TAG, "fileLength: " + apkFile.length());
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return true;
            } catch (IOException e) {
                // An IOException from the request or the copy falls through to return false after
                // the finally block closes the streams and the response.
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(fileOutputStream);
                IoUtils.closeQuietly(inputStream);
                if (response != null) {
                    response.close();
                }
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Context context = contextRef.get();
            int progress = values[0];
            if (progressDialog != null) {
                progressDialog.setMessage(context.getString(R.string.sp_updating, progress));
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            Context context = contextRef.get();
            DialogUtil.dismissDialog(progressDialog);
            // On success the file gets mode 755 and is handed to the package installer; NEW_TASK
            // lets the intent start from a non-activity context.
            if (success) {
                makeExecutable(apkFile.getAbsolutePath());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //适配android 7.0
                    intent.setDataAndType(FileProvider.getUriForFile(context, "com.karaoke.boomsing.file_provider", apkFile), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                }
                context.startActivity(intent);
            } else {
                ToastUtil.showCenteredToast(context, context.getString(R.string.sp_app_download_failure));
            }
        }
    }

    /**
     * Only request code 100 is handled. It starts a new DownloadTask without checking resultCode,
     * which resumes from the bytes already saved.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                new DownloadTask(context).execute();
                break;
        }
    }
}
