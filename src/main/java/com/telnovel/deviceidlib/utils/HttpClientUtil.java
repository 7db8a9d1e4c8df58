/*
 * Sends a JSON body by HTTP POST and hands the outcome to a callback. doPost starts a new thread
 * for each call, which writes the body, checks the status and reads the whole reply as UTF-8 text.
 * Results reach onSuccess or onError on that worker thread, so a caller that touches views must
 * post back to the main thread.
 */
package com.telnovel.deviceidlib.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClientUtil {

    /**
     * Gets the response text, or on failure its HTTP status or exception.
     */
    public interface HttpCallback<T> {
        void onSuccess(T response);

        void onError(T error);
    }

    /**
     * Posts the JSON text on a new thread, off the main thread as Android requires, and answers
     * the callback on that thread.
     */
    public static void doPost(final String url, final String json, final HttpCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    try {
                        out.write(json.getBytes("UTF-8"));
                    } finally {
                        out.close();
                    }
                    // Any status but 200, even another 2xx such as 201, goes to onError as text
                    // like "HTTP 500", and the body is then not read.
                    int status = connection.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        callback.onError("HTTP " + status);
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    try {
                        // read returns -1 at the end of the stream, and any value not above zero
                        // ends the loop.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    callback.onSuccess(body.toString("UTF-8"));
                } catch (Exception e) {
                    // Any exception, from a malformed URL to a dropped connection, is reported as
                    // its toString text: the class name, then the message.
                    callback.onError(String.valueOf(e));
                } finally {
                    // connection stays null when opening the URL failed, so this check keeps
                    // finally from throwing; it also runs after the early return on a bad status.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
