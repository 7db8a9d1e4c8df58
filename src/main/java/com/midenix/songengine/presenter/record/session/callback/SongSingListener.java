/*
 * Callback contract for a sing session, reporting play state, lead-in buffering in milliseconds,
 * progress and seek positions with duration, and recording start.
 */
package com.midenix.songengine.presenter.record.session.callback;

import com.midenix.songengine.session.listener.SessionCallback;

public interface SongSingListener extends SessionCallback {
    void onPlayChanged(boolean playing);

    void onBufferChanged(int leadInMs);

    void onProgress(long time, long duration);

    void onSeek(long time, long duration);

    void onRecordingStarted(boolean started);
}
