/*
 * Callbacks a download and playback screen receives: play-item changes, play, pause and completion
 * state, download-list refreshes keyed by work id, and download progress as a whole percent.
 */
package com.dalvotix.ui.presenter;

import com.dalvotix.ormlite.model.WorkDownload;
import com.dalvotix.view.player.IjkMediaService;

import java.util.List;

public interface WorkDownloadCallback {
    void onItemChanged(IjkMediaService.PlayItem item);
    void onItemStateChanged(IjkMediaService.PlayItem item, boolean playing);
    void onDownloadListUpdated(List<WorkDownload> list, String workId);
    void onItemPaused(IjkMediaService.PlayItem item);
    void onItemCompleted(IjkMediaService.PlayItem item);
    void onDownloadProgress(int percent);
    void onRefresh();
}
