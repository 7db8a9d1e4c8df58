package com.telnovel.deviceidlib.utils;

import android.util.Log;

/**
 * The device-id library's log calls, passed to android.util.Log.
 */
public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
