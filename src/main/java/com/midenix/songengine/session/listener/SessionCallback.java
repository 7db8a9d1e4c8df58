package com.midenix.songengine.session.listener;

/**
 * Receives stop, seek, play-state and position events from a decode session.
 */
public interface SessionCallback {
    void onStop();

    void onSeek(long timeMills);

    void onPlayStateChanged(boolean playing);

    void onPositionChanged(long timeMills);
}
