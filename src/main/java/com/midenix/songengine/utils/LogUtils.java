/*
 * Logs through android.util.Log under a "splog_" tag prefix, filtered by a static level that is
 * the index of a LogLevel name. The default index 0 (None) suppresses all output until setLogLevel
 * is called.
 */
package com.midenix.songengine.utils;

import android.util.Log;

import com.midenix.songengine.factory.debugger.FrameFactoryMemoryDebugger;

public class LogUtils {
    private static String tagPrefix = "splog_";
    private static int logLevel = 0;

    /**
     * Matches the name case-insensitively; an unknown name leaves the level unchanged. Choosing
     * Verbose also calls FrameFactoryMemoryDebugger.setEnabled(true), and choosing a lower level
     * later does not switch it off.
     */
    public static void setLogLevel(String logLevelName) {
        for (int i = 0; i < LogLevel.values().length; i++) {
            LogLevel level = LogLevel.values()[i];
            if (level.name().equalsIgnoreCase(logLevelName)) {
                logLevel = i;
                if (level.equals(LogLevel.Verbose)) {
                    FrameFactoryMemoryDebugger.setEnabled(true);
                }
            }
        }
    }

    /**
     * Each method prints only above its threshold index: verbose only at Verbose (5), debug from
     * Debug (4), info from Info (3), warn from Warn (2), error from Error (1). Null or empty
     * messages are dropped.
     */
    public static void verbose(String tag, String message) {
        if (logLevel > 4 && ValidationUtils.isNonEmptyString(message)) {
            Log.v(tagPrefix + tag, message);
        }
    }

    public static void debug(String tag, String message) {
        if (logLevel > 3 && ValidationUtils.isNonEmptyString(message)) {
            Log.d(tagPrefix + tag, message);
        }
    }

    /**
     * Unlike the others, this one has no empty-message check, so it logs whatever message and
     * throwable it is given.
     */
    public static void debugWithThrowable(String tag, String msg, Throwable throwable) {
        if (logLevel > 3) {
            Log.d(tagPrefix + tag, msg, throwable);
        }
    }

    public static void info(String tag, String message) {
        if (logLevel > 2 && ValidationUtils.isNonEmptyString(message)) {
            Log.i(tagPrefix + tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (logLevel > 1 && ValidationUtils.isNonEmptyString(message)) {
            Log.w(tagPrefix + tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (logLevel > 0 && ValidationUtils.isNonEmptyString(message)) {
            Log.e(tagPrefix + tag, message);
        }
    }

    public enum LogLevel {
        None, Error, Warn, Info, Debug, Verbose
    }
}
