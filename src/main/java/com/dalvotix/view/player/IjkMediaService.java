/*
 * Runs audio playback in a bound Android service around one IjkMediaPlayer, treated as a small
 * state machine over Status (idle, prepare, play, pause). Bound clients call PlayerBinder and
 * broadcasts arrive through CommandReceiver, and most commands from both end in handleCommand,
 * which picks an action from the current status. The player's async callbacks move the status on:
 * prepared goes to play, and completion or error goes to idle. In order mode, completion advances
 * through the playlist. Registered PlaybackListeners hear about these transitions, a 500 ms
 * progress timer runs while listeners are registered, and a one-shot prepare timer stops playback
 * if preparing takes longer than timeoutMs.
 */
package com.dalvotix.view.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.dalvotix.common.PlayDurationTracker;
import com.dalvotix.ormlite.model.LocalRecord;
import com.dalvotix.ormlite.model.WorkDownload;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.ValidationUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkMediaService extends Service {

    private static final String TAG = "IjkMediaService";

    /**
     * single plays one item and then stays idle; order lets onCompletion move on to the next
     * playlist entry.
     */
    private enum PlayType {
        single, // 只是当前的item
        order   // 顺序列表
    }

    /**
     * Source of a PlayItem. isDifferentItem compares it together with the path, and removeDownload
     * and removeRecord only match entries whose source is workDownload or localRecord.
     */
    public enum PlayFrom {
        work,
        workDownload,
        localRecord
    }

    /**
     * Delay in milliseconds before the prepare timer fires. startPrepareTimer reads it when it
     * schedules, so a change only affects later prepares.
     */
    public static int timeoutMs = 30000;

    private PlayerBinder binder;
    private IjkMediaPlayer player;
    private Handler handler;
    private CommandReceiver commandReceiver;
    /**
     * Read by handleCommand to choose an action. It is written by handleCommand, stopPlayback,
     * prepareItem, initPlayer and the player callbacks.
     */
    private Status status;
    private Timer prepareTimer;
    private Timer progressTimer;
    /**
     * Last item given to prepareItem. It stays set after a stop, so a start with a null item can
     * resume or re-prepare it, and it is the item passed to listeners.
     */
    private PlayItem currentItem;
    private PlayType playType = PlayType.single;
    private List<PlayItem> playlist = new ArrayList<>(); // 播放列表
    /**
     * Position of the selected entry in playlist. After removals or wrapping it can fall outside
     * the list, and getIndexedItem then returns null, so nothing plays.
     */
    private int index = 0; // 播放列表序号
    private List<PlaybackListener> listeners = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new PlayerBinder();
        // Created in onCreate, so it posts to the thread onCreate runs on (the main thread for a
        // service). The timer tasks post their work here instead of touching player state from the
        // Timer thread.
        handler = new Handler();
        initPlayer();
        registerCommandReceiver();
    }

    private void registerCommandReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.karaoke.boomsingmedia_command_start");
        intentFilter.addAction("com.karaoke.boomsingmedia_command_pause");
        intentFilter.addAction("com.karaoke.boomsingmedia_command_stop");
        intentFilter.addAction("com.karaoke.boomsingmedia_command_seek");
        commandReceiver = new CommandReceiver();
        registerReceiver(commandReceiver, intentFilter);
    }

    private void initPlayer() {
        // Also called to replace the player after an IllegalStateException. In that case the
        // status also goes back to idle.
        player = new IjkMediaPlayer();
        MediaPlayerCallbacks callbacks = new MediaPlayerCallbacks();
        player.setOnPreparedListener(callbacks);
        player.setOnCompletionListener(callbacks);
        player.setOnErrorListener(callbacks);
        status = Status.idle;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class PlayerBinder extends Binder {

        /**
         * The first listener starts a repeating timer with a 500 ms delay and period. Each tick
         * checks isPlaying on the Timer thread, then posts the listener loop to the handler, which
         * writes the player position into currentItem before each onProgress call.
         */
        public void addListener(PlaybackListener listener) {
            listeners.add(listener);
            if (progressTimer == null) {
                progressTimer = new Timer();
                progressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (player != null && player.isPlaying()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (PlaybackListener listener : listeners) {
                                        currentItem.position = player.getCurrentPosition();
                                        listener.onProgress(currentItem);
                                    }
                                }
                            });
                        }
                    }
                }, 500, 500);
            }
        }

        /**
         * When the last listener leaves, the progress timer is cancelled and set to null, so the
         * next addListener creates a new one.
         */
        public void removeListener(PlaybackListener listener) {
            IjkMediaService.this.listeners.remove(listener);
            if (IjkMediaService.this.listeners.size() == 0) {
                progressTimer.cancel();
                progressTimer = null;
            }
        }

        /**
         * Switches to single mode so that completion does not advance the playlist. A null item
         * makes handleCommand resume or re-prepare currentItem.
         */
        public void playItem(PlayItem item) {
            playType = PlayType.single;
            handleCommand("com.karaoke.boomsingmedia_command_start", item);
        }

        /**
         * Replays the entry at the current index of the existing playlist in order mode, without
         * changing the list.
         */
        public void playInOrder() {
            playType = PlayType.order;
            playSelected();
        }

        public void pause() {
            handleCommand("com.karaoke.boomsingmedia_command_pause", null);
        }

        public void stop() {
            handleCommand("com.karaoke.boomsingmedia_command_stop", null);
        }

        public PlayItem getCurrentItem() {
            return currentItem;
        }

        public Status getStatus() {
            return status;
        }

        /**
         * Calls pause() unless currentItem's workId equals a non-empty workId. With no current
         * item or an empty workId it always pauses, and pausing only has an effect while the
         * status is play.
         */
        public void stopIfDifferent(String workId) {
            if (currentItem != null
                    && ValidationUtils.isNonEmptyString(workId)
                    && workId.equals(currentItem.workId)) {
                return;
            }
            pause();
        }

        /**
         * Keeps the caller's list object itself, so later removals here change that same list.
         */
        public void playList(List<PlayItem> items, int index) {
            playType = PlayType.order;
            IjkMediaService.this.playlist = items;
            IjkMediaService.this.index = index;
            playSelected();
        }

        public boolean isPlaying() {
            return player.isPlaying();
        }

        /**
         * Finds the first workDownload entry whose download id matches. If that download is the
         * current item, playback is stopped first. The method returns right after removing the
         * entry, so the loop never continues over the changed list.
         */
        public void removeDownload(WorkDownload item) {
            if (ValidationUtils.isNonEmptyCollection(playlist)) {
                for (PlayItem entry : playlist) {
                    if (entry.from == PlayFrom.workDownload
                            && entry.download != null
                            && item.getId().equals(entry.download.getId())) {
                        // 在播放列表中找到
                        if (currentItem != null && currentItem.download != null
                                && item.getId().equals(currentItem.download.getId())) {
                            // 从播放列表中删除的就是正在播放的
                            handleCommand("com.karaoke.boomsingmedia_command_stop", currentItem);
                        }
                        // playIndex序号的位置做调整
                        int removedIndex = playlist.indexOf(entry);
                        // Keeps index on the same entry when an earlier one is removed. Example:
                        // four entries, index 2, removing position 1 gives index 1, the same
                        // entry. Removing position 2, the current entry, also gives index 1, the
                        // entry before it.
                        if (removedIndex <= index) {
                            index--;
                        }
                        playlist.remove(entry);
                        return;
                    }
                    
                }
            }
        }

        /**
         * Same steps as removeDownload, but for localRecord entries matched by LocalRecord id.
         */
        public void removeRecord(LocalRecord record) {
            if (ValidationUtils.isNonEmptyCollection(playlist)) {
                for (PlayItem entry : playlist) {
                    if (entry.from == PlayFrom.localRecord
                            && entry.localRecord != null
                            && record.getId().equals(entry.localRecord.getId())) {
                        // 在播放列表中找到
                        if (currentItem != null && currentItem.localRecord != null
                                && record.getId().equals(currentItem.localRecord.getId())) {
                            // 从播放列表中删除的就是正在播放的
                            handleCommand("com.karaoke.boomsingmedia_command_stop", currentItem);
                        }
                        // playIndex序号的位置做调整
                        int removedIndex = playlist.indexOf(entry);
                        if (removedIndex <= index) {
                            index--;
                        }
                        playlist.remove(entry);
                        return;
                    }

                }
            }
        }

        /**
         * Wraps from the last entry to the first. Example: three entries at index 2 go to index 0.
         * With an empty list, index becomes 0, getIndexedItem returns null and nothing plays.
         */
        public void next() {
            if (index < playlist.size() - 1) {
                index++;
            } else {
                index = 0;
            }
            playSelected();
        }

        /**
         * Wraps from 0 to the last entry. With an empty list, index becomes -1 and nothing plays.
         */
        public void previous() {
            if (index > 0) {
                index--;
            } else {
                index = playlist.size() - 1;
            }
            playSelected();
        }

    }

    /**
     * Issues a start for the entry at index. An out-of-range index does nothing.
     */
    private void playSelected() {
        PlayItem playItem = getIndexedItem();
        if (playItem != null) {
            handleCommand("com.karaoke.boomsingmedia_command_start", playItem);
        }
    }

    private PlayItem getIndexedItem() {
        // Null when index is outside the list, e.g. after removals shrank the list.
        return index >= 0 && index < playlist.size() ? playlist.get(index) : null;
    }

    /**
     * Start, pause and stop broadcasts carry no item, so a start resumes or re-prepares
     * currentItem. Seek skips the state machine and goes straight to the player in any status.
     */
    public class CommandReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getAction();
            if (!ValidationUtils.isNonEmptyString(command)) {
                return;
            }

            switch(command) {
                case "com.karaoke.boomsingmedia_command_start":
                case "com.karaoke.boomsingmedia_command_pause":
                case "com.karaoke.boomsingmedia_command_stop":
                    handleCommand(command, null);
                    break;
                case "com.karaoke.boomsingmedia_command_seek":
                    // A missing extra gives 0, which seeks to the beginning.
                    long timeMs = intent.getLongExtra("timeMs", 0);
                    if (player != null) {
                        player.seekTo(timeMs);
                    }
                    break;
            }
        }
    }

    /**
     * 根据此时的状态，做正确的命令处理
     */
    private void handleCommand(final String command, PlayItem playItem) {
        // In idle, only start acts. In prepare, start restarts preparation and stop cancels it. In
        // play, start switches items or reports onStartRequested, and pause pauses. In pause,
        // start resumes the same item or switches items. Command strings not listed here do
        // nothing.
        try {
            switch (status) {
                case idle:
                    if (command.equals("com.karaoke.boomsingmedia_command_start")) {
                        prepareItem(playItem);
                        LogUtils.debug(TAG, "command: start, status: idle");
                    } else if (command.equals("com.karaoke.boomsingmedia_command_pause")) {
                        // 在IDLE时，暂停无效
                        LogUtils.debug(TAG, "command: pause, status: idle");
                    } else if (command.equals("com.karaoke.boomsingmedia_command_stop")) {
                        // 在IDLE时，停止无效
                        LogUtils.debug(TAG, "command: stop, status: idle");
                    }
                    break;
                case prepare:
                    // In prepare, start always stops and prepares again, even for the same item,
                    // because isDifferentItem is not checked here.
                    if (command.equals("com.karaoke.boomsingmedia_command_start")) {
                        LogUtils.debug(TAG, "command: start, status: prepare");
                        stopPlayback();
                        prepareItem(playItem);
                    } else if (command.equals("com.karaoke.boomsingmedia_command_pause")) {
                        // 在准备的状态暂停是无效的
                        LogUtils.debug(TAG, "command: pause, status: prepare");
                    } else if (command.equals("com.karaoke.boomsingmedia_command_stop")) {
                        stopPlayback();
                        LogUtils.debug(TAG, "command: stop, status: prepare");
                    }
                    break;
                case play:
                    if (command.equals("com.karaoke.boomsingmedia_command_start")) {
                        LogUtils.debug(TAG, "command: start, status: play");
                        // isDifferentItem returns false for a null item, so a start without an
                        // item, such as one from a broadcast, counts as the same item.
                        if (isDifferentItem(playItem)) {
                            // 需要停止正在播放的item，准备新的item
                            stopPlayback();
                            prepareItem(playItem);
                        } else {
                            // 已经在播放
                            for (PlaybackListener listener : listeners) {
                                listener.onStartRequested(currentItem);
                            }
                        }
                    } else if (command.equals("com.karaoke.boomsingmedia_command_pause")) {
                        LogUtils.debug(TAG, "command: pause, status: play");
                        player.pause();
                        status = Status.pause;
                        for (PlaybackListener listener : listeners) {
                            listener.onPause(currentItem);
                        }
                    } else if (command.equals("com.karaoke.boomsingmedia_command_stop")) {
                        LogUtils.debug(TAG, "command: stop, status: play");
                        stopPlayback();
                    }
                    break;
                case pause:
                    if (command.equals("com.karaoke.boomsingmedia_command_start")) {
                        LogUtils.debug(TAG, "command: start, status: pause");
                        if (isDifferentItem(playItem)) {
                            // 需要停止已经暂停的item，准备新的item
                            stopPlayback();
                            prepareItem(playItem);
                        } else {
                            // 恢复播放
                            player.start();
                            status = Status.play;
                            for (PlaybackListener listener : listeners) {
                                listener.onResume(currentItem);
                            }
                        }
                    } else if (command.equals("com.karaoke.boomsingmedia_command_pause")) {
                        // 在暂停时，暂停无效
                        LogUtils.debug(TAG, "command: pause, status: pause");
                    } else if (command.equals("com.karaoke.boomsingmedia_command_stop")) {
                        LogUtils.debug(TAG, "command: stop, status: pause");
                        stopPlayback();
                    }
                    break;
            }
        } catch (IOException e) {
            // IOException comes from setDataSource in prepareItem; it is logged and reported to
            // the listeners as an error, and the status stays as it was.
            e.printStackTrace();
            // prepareItem has already set currentItem to the new item before setDataSource throws,
            // so listeners get the item that failed.
            for (PlaybackListener listener : listeners) {
                listener.onError(currentItem);
            }
        }
    }

    private boolean isDifferentItem(PlayItem playItem) {
        // An item counts as different if its path or its source differs. Example: the same path
        // from work and from workDownload counts as different.
        return playItem != null
                && (!currentItem.path.equals(playItem.path)
                    || currentItem.from != playItem.from);
    }

    private void stopPlayback() {
        // If stop throws, initPlayer replaces the player and sets the status to idle, so the
        // status ends idle either way. The prepare timer is then cancelled and onStop is sent in
        // both cases.
        try {
            player.stop();
            status = Status.idle;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            initPlayer();
        }
        cancelPrepareTimer();
        for (PlaybackListener listener : listeners) {
            listener.onStop(currentItem);
        }
    }

    private void prepareItem(PlayItem playItem) throws IOException {
        // A null playItem reuses currentItem, and with no current item the method returns with the
        // status unchanged. Duration tracking starts here and stops in onPrepared.
        if (playItem != null) {
            currentItem = playItem;
        }
        if (currentItem == null) {
            return;
        }
        PlayDurationTracker.getInstance().startTracking(currentItem.path);
        try {
            // reset has to come before setDataSource so that a player that already has a source
            // can take a new one.
            player.reset();
            player.setDataSource(IjkMediaService.this, Uri.parse(currentItem.path));
            player.prepareAsync();
            startPrepareTimer();
            // The status becomes prepare only after prepareAsync and the timer are set up. If
            // IllegalStateException is thrown, the player is replaced, the status is idle, and
            // listeners get no onPrepareStart.
            status = Status.prepare;
            for (PlaybackListener listener : listeners) {
                listener.onPrepareStart(currentItem);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            initPlayer();
        }
    }

    /**
     * One-shot timer that is scheduled only when none is pending. When it fires, it posts a stop
     * to the handler. The stop cancels the timer through stopPlayback, and then only the most
     * recently added listener gets onPrepareTimeout.
     */
    private void startPrepareTimer() {
        if (prepareTimer == null) {
            prepareTimer = new Timer();
            prepareTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleCommand("com.karaoke.boomsingmedia_command_stop", null);
                            // 如果在30s内还没有prepared成功，就触发超时动作
                            if (listeners.size() > 0) {
                                listeners.get(listeners.size()-1).onPrepareTimeout();
                            }
                        }
                    });
                }
            }, timeoutMs);
        }
    }

    private void cancelPrepareTimer() {
        // Setting the field to null lets startPrepareTimer schedule a fresh timer next time.
        if (prepareTimer != null) {
            prepareTimer.cancel();
            prepareTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timers are cancelled before queued runnables are removed, so no new posts arrive. The
        // player is then released, and the receiver registered in onCreate is unregistered.
        cancelPrepareTimer();
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
        unregisterReceiver(commandReceiver);
    }

    private class MediaPlayerCallbacks implements
            IMediaPlayer.OnCompletionListener,
            IMediaPlayer.OnErrorListener,
            IMediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            // The timer is cancelled first so that the timeout cannot stop an item that has
            // already prepared. The duration is only read after preparing.
            cancelPrepareTimer();
            currentItem.duration = player.getDuration();
            player.start();
            status = Status.play;
            for (PlaybackListener listener : listeners) {
                listener.onPrepared(currentItem);
            }
            PlayDurationTracker.getInstance().stopTracking(currentItem.path);
        }

        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            cancelPrepareTimer();
            status = Status.idle;
            for (PlaybackListener listener : listeners) {
                listener.onCompletion(currentItem);
            }
            // Advances only when the current entry is not the last one. Unlike next(), it does not
            // wrap. Example: three entries at index 2 stay idle.
            if (playType == PlayType.order
                    && ValidationUtils.isNonEmptyCollection(playlist)
                    && index < playlist.size() - 1) {
                // 如果启动了顺序播放列表，并且还没有播放到最后，就播放列表下一首
                index++;
                playSelected();
            }
        }

        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            cancelPrepareTimer();
            status = Status.idle;
            for (PlaybackListener listener : listeners) {
                listener.onError(currentItem);
            }
            // Returns true to report the error as handled.
            return true;
        }
    }

    /**
     * position is updated by progress ticks and duration by onPrepared. from decides which of
     * localRecord and download the removal methods look at.
     */
    public static class PlayItem { // 播放记录
        public String path;
        public String cover;
        public String musicName;
        public String nickname;
        public String workId;
        public long position;
        public long duration;
        public LocalRecord localRecord;
        public WorkDownload download;
        public PlayFrom from;
    }

    public enum Status {
        idle,
        prepare,
        play,
        pause
    }

    /**
     * onProgress and onPrepareTimeout are posted to the service's handler. The other callbacks run
     * on whatever thread triggers the transition.
     */
    public interface PlaybackListener {
        void onPrepared(PlayItem item);
        void onCompletion(PlayItem item);
        void onError(PlayItem item);
        void onProgress(PlayItem item);

        /**
         * 收到开始信号，但是已经在播放当前播放条目时后触发
         * @param item 当前播放条目
         */
        void onStartRequested(PlayItem item);

        /**
         * 进入prepare状态
         */
        void onPrepareStart(PlayItem item);

        /**
         * prepare超时后触发
         */
        void onPrepareTimeout();

        /**
         * 暂停时触发
         */
        void onPause(PlayItem item);

        /**
         * 从暂停恢复时触发
         */
        void onResume(PlayItem item);

        /**
         * 停止时触发
         */
        void onStop(PlayItem item);
    }

}
