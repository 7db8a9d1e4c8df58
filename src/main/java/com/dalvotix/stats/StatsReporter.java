/*
 * Static entry point that turns app events into JSON records and hands them to a LogWriter, while
 * a LogUploader sends rotated files to uploadUrl. start must run first; until then, events are
 * dropped. flush rotates the current log, wakes the uploader and restarts a daemon timer that
 * flushes again every intervalSeconds. Pausing the app arms the timer, and resuming flushes at
 * once when more than reportIntervalMs has passed since the last flush, then cancels the timer.
 */
package com.dalvotix.stats;

import android.content.Context;

import com.dalvotix.MainApplication;
import com.dalvotix.session.UserSession;
import com.dalvotix.ormlite.model.User;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsReporter {
    public static int intervalSeconds = 1800;
    public static int maxBufferedEvents = 100;
    public static String uploadUrl = "https://upload.stats.example/log-upload.php";

    private static LogWriter writer = null;
    private static LogUploader uploader = null;

    private static long lastReportTime = 0;
    private static long reportIntervalMs = 30000;

    private static Timer timer = null;
    private static Object timerLock = new Object();

    /**
     * Each record carries t (type), ts (milliseconds) and aid, plus u when a user with an id is
     * signed in and d when a payload is given. A JSONException keeps whatever keys were put before
     * it.
     */
    private static JSONObject buildEvent(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        try {
            object.put("t", type);
            object.put("ts", System.currentTimeMillis());
            object.put("aid", MainApplication.getInstance().getAndroidId());
            User user = UserSession.getInstance().getUser();
            if (user != null) {
                String userId = user.getId();
                if (userId != null) {
                    object.put("u", userId);
                }
            }

            if (data != null) {
                object.put("d", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }


    private static void enqueue(JSONObject event) {
        if (writer != null && event != null) {
            writer.enqueue(event);
        }
    }

    private static void sendEvent(int type, JSONObject data) {
        JSONObject object = buildEvent(type, data);
        enqueue(object);
    }

    private static void sendSimpleEvent(int type) {
        sendEvent(type, null);
    }

    public static void reportLaunch() {
        sendSimpleEvent(1);
    }

    public static void reportPause() {
        sendSimpleEvent(2);

        scheduleTimer();
    }

    public static void reportResume() {
        sendSimpleEvent(3);

        // With reportIntervalMs at 30000, a resume 45000 ms after the last flush flushes now,
        // while one 10000 ms after does not.
        if (System.currentTimeMillis() - lastReportTime > reportIntervalMs) {
            flush();
        }
        cancelTimer();
    }

    /**
     * Activity events share type 4: s is 0 for start and 1 for end, id is the context's class
     * name, and e holds the optional extra data.
     */
    public static void reportActivityStart(Context context, JSONObject data) {
        try {
            JSONObject dataObject = new JSONObject();
            dataObject.put("id", context.getClass().getName());
            dataObject.put("s", 0);
            if (data != null) {
                dataObject.put("e", data);
            }

            sendEvent(4, dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportActivityEnd(Context context, JSONObject data) {
        try {
            JSONObject dataObject = new JSONObject();
            dataObject.put("id", context.getClass().getName());
            dataObject.put("s", 1);
            if (data != null) {
                dataObject.put("e", data);
            }

            sendEvent(4, dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportActivityStart(Context context) {
        reportActivityStart(context, null);
    }

    public static void reportActivityEnd(Context context) {
        reportActivityEnd(context, null);
    }

    /**
     * Custom events use type 5, with the caller's id and optional extra data under e.
     */
    public static void reportEvent(Object eventId, JSONObject data) {
        try {
            JSONObject dataObject = new JSONObject();
            dataObject.put("id", eventId);
            if (data != null) {
                dataObject.put("e", data);
            }
            sendEvent(5, dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void flush() {
        if (writer != null) {
            writer.rotate();
        }

        if (uploader != null) {
            // Setting flushed before notify, under the uploader's monitor, lets the uploader see
            // the flush even when it is not yet waiting.
            synchronized (uploader) {
                uploader.flushed = true;
                uploader.notify();
            }
        }

        lastReportTime = System.currentTimeMillis();
        scheduleTimer();
    }

    private static void cancelTimer() {
        synchronized (timerLock) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Cancels any earlier timer first. The period is intervalSeconds * 1000 in int arithmetic, so
     * 1800 gives 1800000 ms, used both as the first delay and between runs.
     */
    private static void scheduleTimer() {
        cancelTimer();
        synchronized (timerLock) {
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    flush();
                }
            }, intervalSeconds * 1000, intervalSeconds * 1000);
        }
    }

    /**
     * Creates and starts the writer and uploader threads before arming the timer, so a timer flush
     * finds both in place.
     */
    public static void start() {
        writer = new LogWriter();
        writer.start();

        uploader = new LogUploader();
        uploader.start();

        scheduleTimer();
    }
}
