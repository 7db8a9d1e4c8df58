/*
 * Sends events to Firebase Analytics and to StatsReporter. Firebase receives nothing until init
 * has been called with a non-null context. logEvent reports to StatsReporter whether or not init
 * has run. The remaining helpers wrap a single key and value in a Bundle before logging.
 */
package com.dalvotix.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.midenix.songengine.utils.LogUtils;
import com.dalvotix.stats.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTracker {
    private static FirebaseAnalytics firebaseAnalytics;

    public static void init(Context context) {
        // Only the first non-null context takes effect; once the instance exists, later calls
        // change nothing.
        if (null == firebaseAnalytics) {
            if (context != null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            }
        }
    }

    /**
     * Ignored until init has run. Unlike logEvent, it sends nothing to StatsReporter.
     */
    public static void setUserProperty(String property, String value) {
        if (firebaseAnalytics != null) {
            Log.d("channel1", property + ":" + value);
            firebaseAnalytics.setUserProperty(property, value);
        }
    }

    public static void logEvent(String event, Bundle params) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(event, params);
        }

        // Bundle values are copied into JSON. If a put throws, the JSON built so far is still
        // reported and the remaining keys are skipped. Null params send null to StatsReporter.
        JSONObject jsonParams = null;
        if (params != null) {
            try {
                jsonParams = new JSONObject();
                for (String key : params.keySet()) {
                    jsonParams.put(key, params.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        StatsReporter.reportEvent(event, jsonParams);
    }

    public static void logEvent(String event) {
        // Passes an empty Bundle rather than null, so StatsReporter receives an empty JSON object.
        logEvent(event, new Bundle());
    }

    /**
     * The enum constant's name becomes the parameter key, and value is stored under it as a
     * string.
     */
    public static void logEnumEvent(String event, Enum key, String value) {
        LogUtils.debug(AnalyticsTracker.class.getSimpleName(), event + ", " + key.name() + ", " + value);
        Bundle bundle = new Bundle();
        bundle.putString(key.name(), value);
        logEvent(event, bundle);
    }

    public static void logStringEvent(String event, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        logEvent(event, bundle);
    }
}
