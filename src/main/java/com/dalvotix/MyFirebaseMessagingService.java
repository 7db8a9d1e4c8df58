/*
 * Handles push data messages. Each message with a type is forwarded to the application's Handler
 * and, when the app is in the background, turned into a system notification. The Handler receives
 * type, redirectTo and source "service", so it only updates unread counters. showNotification uses
 * an image notification when the icon field holds an http or https URL, downloading the bitmap in
 * an AsyncTask and falling back to the text form if that fails; otherwise it uses the plain text
 * form. Both forms open SplashActivity with the payload copied into extras and share notification
 * id 0, so a new one replaces the last.
 */
package com.dalvotix;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.karaoke.boomsing.R;
import com.dalvotix.ui.SplashActivity;
import com.midenix.songengine.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        LogUtils.debug("Refreshed", "From: " + remoteMessage.getFrom());
        // Messages without data fields do nothing here.
        if (remoteMessage.getData().size() > 0) {
            LogUtils.debug("Refreshed", "Message data payload: " + remoteMessage.getData());
            if (remoteMessage.getData().get("type") != null) {
                // pass type and redirectTo to the application handler
                Handler handler = ((MainApplication)getApplication()).getHandler();
                Message msg = new Message();
                final Bundle bundle = new Bundle();
                String type = "";
                String redirectTo = "";

                // Repeats the null check above; a missing redirectTo becomes "".
                if (remoteMessage.getData().get("type") != null) {
                    type = remoteMessage.getData().get("type").toString();
                }

                if (remoteMessage.getData().get("redirectTo") != null) {
                    redirectTo = remoteMessage.getData().get("redirectTo").toString();
                }
                bundle.putString("type", type);
                bundle.putString("redirectTo", redirectTo);
                bundle.putString("source", "service");
                msg.setData(bundle);
                handler.sendMessage(msg);

                boolean isAppInForeground = isAppInForeground();
                // These two types never produce a notification, though they were already
                // forwarded; topic_activity has no case in the handler's switch, so forwarding it
                // has no effect.
                if(type.equals("topic_announcement") || type.equals("topic_activity")) {
                    return;
                }

                // In the foreground the user gets no notification, only the handler update.
                if (!isAppInForeground) {
                    showNotification(remoteMessage.getData());
                }
            }
        }
    }

    private void showNotification(Map<String, String> data) {
        String url = data.get("icon");
        // The check uses contains, so an http or https scheme anywhere in the string selects the
        // download path.
        if(url != null && !url.isEmpty() && (url.contains("https://") || url.contains("http://"))) {
            loadIconAndNotify(data);
        } else {
            showTextNotification(data);
        }
    }

    private void showTextNotification(Map<String, String> data) {
        String messageBody = data.get("body");
        String messageTitle = data.get("title");

        Intent intent = new Intent(this, SplashActivity.class);
        // Extras carry the payload fields to SplashActivity when the notification is tapped.
        intent.putExtras(buildNotificationExtras(data));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras with those of the latest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The text form uses the launcher icon as its large icon.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext())
                .setLargeIcon(icon)
                .setSmallIcon(R.mipmap.sing)
                .setColor(getResources().getColor(R.color.orange))
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // The same intent is also set as the full-screen intent, with high priority.
        notificationBuilder.setFullScreenIntent(pendingIntent, true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 for every notification means each new one replaces the previous one.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Same as showTextNotification except that the large icon is the downloaded bitmap.
     */
    private void showImageNotification(Map<String, String> data, Bitmap icon) {
        String messageBody = data.get("body");
        String messageTitle = data.get("title");

        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtras(buildNotificationExtras(data));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext())
                .setSmallIcon(R.mipmap.sing)
                .setColor(getResources().getColor(R.color.orange))
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setLargeIcon(icon)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        notificationBuilder.setFullScreenIntent(pendingIntent, true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Copies five payload keys; a missing key becomes a null extra.
     */
    private Bundle buildNotificationExtras(Map<String, String> data) {
        Bundle bundle = new Bundle();
        bundle.putString("title", data.get("title"));
        bundle.putString("body", data.get("body"));
        bundle.putString("type", data.get("type"));
        bundle.putString("redirectTo", data.get("redirectTo"));
        bundle.putString("icon", data.get("icon"));
        return bundle;
    }

    /**
     * doInBackground runs the download off the main thread and onPostExecute runs on the main
     * thread, showing the image form for a decoded bitmap and the text form for null.
     */
    private void loadIconAndNotify(final Map<String, String> data) {
        String imageUri = data.get("icon");
        AsyncTask<String, Void, Bitmap> bitmapLoader = new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... urls) {
                try {
                    URL url = new URL(urls[0]);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    try {
                        // The 6000 ms timeout applies to connecting only.
                        connection.setConnectTimeout(6000);
                        connection.setDoInput(true);
                        connection.setUseCaches(false);
                        connection.connect();
                        int responseCode = connection.getResponseCode();
                        // Any status other than 200 falls through to return null, as do URL and IO
                        // errors, and decodeStream also returns null for data it can't decode.
                        if(responseCode == HttpURLConnection.HTTP_OK) {
                            InputStream input = connection.getInputStream();
                            // The stream and the connection are closed in finally blocks even when
                            // decoding throws.
                            try {
                                return BitmapFactory.decodeStream(input);
                            } finally {
                                input.close();
                            }
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if(bitmap != null) {
                    showImageNotification(data, bitmap);
                } else {
                    showTextNotification(data);
                }
            }
        };
        bitmapLoader.execute(imageUri);

    }

    /**
     * True when any running process at IMPORTANCE_FOREGROUND has the app's main process name.
     */
    private boolean isAppInForeground() {
        ActivityManager mActivityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();

        for(ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
            if(process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if(process.processName.equals(getApplicationContext().getApplicationInfo().processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
