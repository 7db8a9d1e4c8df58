/*
 * Forwards log messages to android.util.Log, with several names for one level: d, debug and both
 * log overloads log at debug, and i and info at info. Only log(msg) chooses its own tag; every
 * other method takes the caller's.
 */
package com.telnovel.tudcsdk.utils;

import android.util.Log;

/**
 * The SDK's log calls, passed to android.util.Log at the level each name gives.
 */
public class LogUtils2 {
    private static final String TAG = "tudcsdk";

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * This is the one overload without a tag parameter, so it always logs under "tudcsdk".
     */
    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
