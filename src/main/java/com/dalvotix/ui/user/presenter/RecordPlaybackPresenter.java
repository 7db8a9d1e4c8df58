/*
 * Player presenter for local recordings: once bound, it shows the service's current item as
 * prepared, and it exposes that item's LocalRecord.
 */
package com.dalvotix.ui.user.presenter;

import android.content.Context;

import com.dalvotix.ormlite.model.LocalRecord;
import com.dalvotix.view.player.IjkMediaService;

public class RecordPlaybackPresenter extends PlayerServicePresenter {

    public RecordPlaybackPresenter(Context context, PlayerView view) {
        super(context, view);
    }


    @Override
    protected void onServiceBound(IjkMediaService.PlayerBinder binder) {
        IjkMediaService.PlayItem playItem = binder.getCurrentItem();
        // Nothing is reported when the service has no current item.
        if (playItem != null) {
            view.onTrackPrepared(playItem, playItem.duration);
        }
    }


    public LocalRecord getCurrentRecord() {
        return serviceBinder.getCurrentItem().localRecord;
    }
}
