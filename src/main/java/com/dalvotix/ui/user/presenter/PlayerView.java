/*
 * Callbacks that a player screen implements to receive playback state from PlayerServicePresenter
 * and its subclasses.
 */
package com.dalvotix.ui.user.presenter;

import com.dalvotix.view.player.IjkMediaService;

public interface PlayerView {

    void onPlaybackStopped();

    void onTrackStarted(IjkMediaService.PlayItem item, long duration);

    void onProgress(long position, long duration);

    void onPlaybackResumed();

    void onPlaybackPaused();

    void onTrackPrepared(IjkMediaService.PlayItem item, long duration);
}
