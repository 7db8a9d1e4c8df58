/*
 * Keeps one process-wide instance that registers itself for activity lifecycle callbacks on the
 * first getInstance call. It then keeps a count of started minus stopped activities. The change
 * from 0 to 1 calls onAppForeground, and the change from 1 to 0 calls onAppBackground, on each
 * registered listener.
 */
package com.dalvotix.stats;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the first activity of the app starts (foreground) and when the last
 * one stops (background), by counting started activities.
 */
public class AppForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    private static AppForegroundMonitor instance;

    private final List<Listener> listeners = new ArrayList<>();

    private int startedCount;

    /**
     * Takes the application context, so the registration is tied to the app and not to the calling
     * activity; synchronized, so two threads cannot both create and register an instance.
     */
    public static synchronized AppForegroundMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new AppForegroundMonitor();
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void register(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old value, so only the start that takes the count from 0 to
        // 1 notifies: A starts (0 to 1, foreground), B starts (1 to 2, nothing).
        if (startedCount++ == 0) {
            for (Listener listener : listeners) {
                listener.onAppForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement compares the new value, so only the stop that brings the count to 0
        // notifies; moving between activities starts the new one before stopping the old one, so
        // the count stays above 0.
        if (--startedCount == 0) {
            for (Listener listener : listeners) {
                listener.onAppBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface Listener {
        void onAppForeground();

        void onAppBackground();
    }
}
