/*
 * Gives app code one entry point to IjkMediaService. It starts, stops, binds and unbinds the
 * service, turns Work, LocalRecord and WorkDownload objects into PlayItems for the PlayerBinder,
 * and sends the command broadcasts that the service's CommandReceiver handles. Binder calls need a
 * connected binder, and a null binder is ignored. Broadcast calls reach the service without a
 * binder, as long as its receiver is registered. The methods that start playback ask
 * SSAudioManager for audio focus first, even when the binder is null.
 */
package com.dalvotix.view.player;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.dalvotix.MainApplication;
import com.dalvotix.bean.Work;
import com.dalvotix.ormlite.dao.LocalRecordDao;
import com.dalvotix.ormlite.dao.UserDao;
import com.dalvotix.ormlite.dao.WorkDownloadDao;
import com.dalvotix.ormlite.model.LocalRecord;
import com.dalvotix.ormlite.model.WorkDownload;
import com.dalvotix.utils.SSAudioManager;
import com.dalvotix.view.player.IjkMediaService.PlayerBinder;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An enum with a single constant, used as the singleton instance.
 */
public enum IjkMediaServiceHelper {
    INS;

    public void startService(Context context) {
        Intent intent = new Intent(context, IjkMediaService.class);
        context.startService(intent);
    }

    public void stopService(Context context) {
        Intent intent = new Intent(context, IjkMediaService.class);
        context.stopService(intent);
    }

    public void bindService(Context context, ServiceConnection connection) {
        Intent intent = new Intent(context, IjkMediaService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The binder reaches the caller
        // through the connection's onServiceConnected.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }

    /**
     * A null item calls playItem(null), which resumes or re-prepares the service's current item in
     * single mode.
     */
    public void playWork(PlayerBinder binder, Work item) {
        SSAudioManager.INS.requestAudioFocus(MainApplication.getInstance());
        if (binder != null) {
            if (item != null) {
                IjkMediaService.PlayItem playItem = new IjkMediaService.PlayItem();
                playItem.from = IjkMediaService.PlayFrom.work;
                playItem.path = item.getResource();
                // Runs after path has been set from the remote resource, so a local or downloaded
                // file can replace it.
                fillFromLocalOrDownload(playItem, item.getWorkId());
                playItem.cover = item.getCover();
                playItem.musicName = item.getMusicName();
                playItem.workId = item.getWorkId();
                playItem.nickname = item.getNickname();
                binder.playItem(playItem);
            } else {
                binder.playItem(null);
            }
        }
    }

    /**
     * The download is checked after the local record, so when both exist the download path wins.
     * The item keeps the work source even when a download is attached.
     */
    private void fillFromLocalOrDownload(IjkMediaService.PlayItem playItem, String workId) {
        LocalRecord localRecord = LocalRecordDao.getInstance().queryForWorkId(workId);
        if (localRecord != null) {
            // 是自己的作品，替换为本地路径
            playItem.path = localRecord.getFilePath();
        }
        WorkDownload download = WorkDownloadDao.getInstance().queryForWorkId(workId);
        if (download != null) {
            // 是离线的作品，替换为缓存路径
            playItem.path = download.getResourceFilePath();
            playItem.download = download;
        }
    }

    /**
     * Null records are skipped. The nickname comes from the user table by the record's user id,
     * and workId stays unset.
     */
    public void playLocalRecords(PlayerBinder binder, List<LocalRecord> records, int startIndex) {
        SSAudioManager.INS.requestAudioFocus(MainApplication.getInstance());
        if (binder != null && ValidationUtils.isNonEmptyCollection(records)) {
            List<IjkMediaService.PlayItem> playItemList = new ArrayList<>();
            for (LocalRecord item : records) {
                if (item != null) {
                    IjkMediaService.PlayItem playItem = new IjkMediaService.PlayItem();
                    playItem.from = IjkMediaService.PlayFrom.localRecord;
                    playItem.path = item.getFilePath(); // 默认是本地路径
                    playItem.musicName = item.getRecordName();
                    if (item.getAccompaniment() != null) {
                        playItem.cover = item.getAccompaniment().getCoverPath();
                    }
                    playItem.nickname = UserDao.getInstance().getUserName(item.getUserId());
                    playItem.localRecord = item;
                    playItemList.add(playItem);
                }
            }
            binder.playList(playItemList, startIndex);
        }
    }

    /**
     * Each entry becomes a workDownload item with its download attached, which is what
     * removeDownload matches on.
     */
    public void playDownloads(PlayerBinder binder, List<WorkDownload> downloads, int startIndex) {
        SSAudioManager.INS.requestAudioFocus(MainApplication.getInstance());
        if (binder != null && ValidationUtils.isNonEmptyCollection(downloads)) {
            List<IjkMediaService.PlayItem> playItemList = new ArrayList<>();
            for (WorkDownload item : downloads) {
                IjkMediaService.PlayItem playItem = new IjkMediaService.PlayItem();
                playItem.from = IjkMediaService.PlayFrom.workDownload;
                playItem.path = item.getResourceFilePath(); // 默认是离线路径
                playItem.musicName = item.getMusicName();
                playItem.cover = item.getCover();
                playItem.nickname = item.getNickname();
                playItem.workId = item.getWorkId();
                playItem.download = item;
                playItemList.add(playItem);
            }
            binder.playList(playItemList, startIndex);
        }
    }

    /**
     * Replays the entry at the service's current index in its existing playlist.
     */
    public void playOrder(PlayerBinder binder) {
        SSAudioManager.INS.requestAudioFocus(MainApplication.getInstance());
        if (binder != null) {
            binder.playInOrder();
        }
    }

    public void pause(PlayerBinder binder) {
        if (binder != null) {
            binder.pause();
        }
    }

    /**
     * The binder pauses playback unless workId matches the current item's work.
     */
    public void stopIfDifferent(IjkMediaService.PlayerBinder binder, String workId) {
        if (binder != null) {
            binder.stopIfDifferent(workId);
        }
    }

    public void stop(IjkMediaService.PlayerBinder binder) {
        if (binder != null) {
            binder.stop();
        }
    }

    public void playNext(PlayerBinder binder) {
        if (binder != null) {
            binder.next();
        }
    }

    public void playPrevious(PlayerBinder binder) {
        if (binder != null) {
            binder.previous();
        }
    }

    /**
     * The broadcast carries no item, so the service resumes or re-prepares its current item. It
     * asks for audio focus like the other play calls.
     */
    public void sendStartBroadcast(Context context) {
        SSAudioManager.INS.requestAudioFocus(MainApplication.getInstance());
        Intent broadcastIntent = new Intent("com.karaoke.boomsingmedia_command_start");
        context.sendBroadcast(broadcastIntent);
    }

    public void sendPauseBroadcast(Context context) {
        Intent broadcastIntent = new Intent("com.karaoke.boomsingmedia_command_pause");
        context.sendBroadcast(broadcastIntent);
    }

    public void sendStopBroadcast(Context context) {
        Intent broadcastIntent = new Intent("com.karaoke.boomsingmedia_command_stop");
        context.sendBroadcast(broadcastIntent);
    }

    public void sendSeekBroadcast(Context context, long timeMs) {
        Intent broadcastIntent = new Intent("com.karaoke.boomsingmedia_command_seek");
        // The key and the millisecond unit match what CommandReceiver reads.
        broadcastIntent.putExtra("timeMs", timeMs);
        context.sendBroadcast(broadcastIntent);
    }



}
