/*
 * Reports whether the device has a connected active network, and of what kind. Each public method
 * reads the ConnectivityManager's active NetworkInfo through the one private helper.
 */
package com.dalvotix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers from the active network of the ConnectivityManager.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A null info means there is no active network, which counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * Gives the same answer as isNetworkAvailable, under another name.
     */
    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * "wifi" or "mobile" for the connected network, "none" without one.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than TYPE_WIFI is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, so callers get
        // false or "none".
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
