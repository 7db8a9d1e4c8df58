/*
 * Player presenter that, once the inherited PlayerServicePresenter binds the player service,
 * passes the current play item and its duration to the view.
 */
package com.dalvotix.ui.user.presenter;

import android.content.Context;

import com.dalvotix.view.player.IjkMediaService;
import com.midenix.songengine.utils.LogUtils;

public class PlayerInfoPresenter extends PlayerServicePresenter {

  public PlayerInfoPresenter(Context context, PlayerView view) {
        super(context, view);
    }

    @Override
  protected void onServiceBound(IjkMediaService.PlayerBinder serviceBinder) {

        IjkMediaService.PlayItem currentItem = serviceBinder.getCurrentItem();
        if (currentItem != null) {
            LogUtils.debug("renderUI", "onConnected, duration: " + currentItem.duration);
            view.onTrackPrepared(currentItem, currentItem.duration);
        }
    }

  public String getWorkId() {
        // Reads through the inherited serviceBinder, so it needs a bound service with a current
        // item; getSongId works the same way.
        return serviceBinder.getCurrentItem().download.getWorkId();
    }

  public String getSongId() {
        return serviceBinder.getCurrentItem().download.getSongId();
    }
}
