package com.midenix.songengine.session.listener;

/**
 * Receives stop, duration, error and position events from a decode session.
 */
public interface SessionCallback {
    void onStop(boolean completed);

    void onDuration(long timeMills);

    void onError();

    void onProgress(long timeMills);
}
