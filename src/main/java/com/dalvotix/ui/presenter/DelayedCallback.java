/*
 * Runs a one-shot timer: startDelayedCallback starts a new thread that sleeps for the given
 * milliseconds and then calls the listener's onTimeout on that same background thread.
 */
package com.dalvotix.ui.presenter;

/**
 * After the specified amount of time elapses, will invoke the listener to notify something.
 */
public class DelayedCallback {

    public void startDelayedCallback(final long delay) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay);
                    // The listener is read after the sleep, so the listener set at that moment is
                    // the one called; an interrupted sleep skips the callback.
                    if (listener != null) {
                        listener.onTimeout();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public interface TimeoutListener {
        void onTimeout();
    }

    private TimeoutListener listener;

    public void setListener(TimeoutListener listener) {
        this.listener = listener;
    }
}
