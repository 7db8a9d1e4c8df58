/*
 * Play/pause button, seek bar and time label with no playback logic of their own. The player
 * drives the display through play, stop, reset, setSeekMax and setProgress, and user actions come
 * back through SongControllerListener. Two flags, playing and paused, choose the icon. While the
 * user drags the bar, tracking blocks progress updates from the player, and a seek is reported
 * only when the drag ends at a new position.
 */
package com.dalvotix.songengine.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.songengine.utils.ScreenUtils;
import com.midenix.songengine.utils.LogUtils;

/**
 * 展示播放暂停、进度等信息，无逻辑处理，
 * 播放器通过 set 函数更改控制器的状态，通过 SongControllerListener 监听控制器
 * 的用户交互
 */
public class SongController extends ConstraintLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private ImageView playPauseButton;
    private AppCompatSeekBar seekBar;
    private TextView timeText;
    /**
     * playing stays true while paused; only stop and reset clear it, and onClick uses it to choose
     * between play and toggling.
     */
    private boolean playing = false;
    private boolean paused = false;
    /**
     * Progress at the start of a drag, compared in onStopTrackingTouch to skip seeks that end
     * where they began.
     */
    private int touchStartProgress = 0;
    private SongControllerListener listener = null;
    /**
     * True from drag start to drag stop, so setProgress from the player does not move the thumb
     * under the user's finger.
     */
    private boolean tracking = false;

    private String durationText = "00:00";

    private static final String TAG = SongController.class.getSimpleName();

    public SongController(Context context) {
        this(context, null);
    }

    public SongController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SongController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.widget_song_controller, this);

        playPauseButton = (ImageView) findViewById(R.id.play_pause_btn);
        seekBar = (AppCompatSeekBar) findViewById(R.id.seekbar);
        timeText = (TextView) findViewById(R.id.time_tv);

        playPauseButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    private void togglePlayPause() {
        if (paused) {
            resume();
        } else {
            pause();
        }
    }

    private void pause() {
        // playing is kept true, so the next click toggles back to resume instead of calling play.
        playing = true;
        paused = true;
        updatePlayIcon();
        if (listener != null) {
            listener.onPausePlayback();
        }
    }

    private void resume() {
        playing = true;
        paused = false;
        updatePlayIcon();
        if (listener != null) {
            listener.onResumePlayback();
        }
    }

    public void stop() {
        playing = false;
        paused = false;
        updatePlayIcon();
        if (listener != null) {
            listener.onStopPlayback();
        }
    }

    public void play() {
        playing = true;
        paused = false;
        updatePlayIcon();
        if (listener != null) {
            listener.onPlay();
        }
    }

    /**
     * Sets the same state as stop, but does not notify the listener.
     */
    public void reset() {
        playing = false;
        paused = false;
        updatePlayIcon();
    }

    private void updatePlayIcon() {
        // The play icon shows when stopped or paused, and the pause icon only while actively
        // playing.
        playPauseButton.setImageResource(!playing || paused ? R.drawable.song_play : R.drawable.song_pause);
        // Leaving the playing state rewinds the bar to 0 and resets the label to 00:00 over the
        // current duration.
        if (!playing) {
            seekBar.setProgress(0);
            timeText.setText("00:00/" + durationText);
        }
    }

    public void setSeekMax(int ms) {
        seekBar.setMax(ms);

        // ms / 1000 truncates to whole seconds, e.g. 215900 ms becomes 215 before formatting.
        durationText = ScreenUtils.formatTime(ms / 1000);

        // Refreshes the label at once, so a new duration shows before the next progress update.
        timeText.setText(ScreenUtils.formatTime(seekBar.getProgress() / 1000) + "/" + durationText);
    }

    public void setProgress(int ms) {
        if (tracking) {
            return;
        }
        seekBar.setProgress(ms);
        timeText.setText(ScreenUtils.formatTime(ms / 1000) + "/" + durationText);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play_pause_btn) {
            if (playing) {
                // A click while stopped starts playback through play; otherwise it toggles between
                // pause and resume.
                togglePlayPause();
            } else {
                play();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        LogUtils.debug(TAG, "onProgressChanged " + progress);

        // Runs for both user drags and setProgress calls, so the label follows the thumb during a
        // drag even though setProgress is blocked.
        timeText.setText(ScreenUtils.formatTime(progress / 1000) + "/" + durationText);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        LogUtils.debug(TAG, "onProgressStartTracking");
        touchStartProgress = seekBar.getProgress();
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        LogUtils.debug(TAG, "onProgressStopTracking");
        int stopProgress = seekBar.getProgress();
        // 若seekbar进度得到了改变
        if (stopProgress != touchStartProgress) {
            if (listener != null) {
                listener.onSeek(stopProgress);
            }
        }
        // Cleared after reporting, so progress updates from the player resume only once the seek
        // has been handed to the listener.
        tracking = false;
    }

    public void setSongControllerListener(SongControllerListener listener) {
        this.listener = listener;
    }

    public interface SongControllerListener {
        void onSeek(int ms);

        void onPlay();

        void onPausePlayback();

        void onResumePlayback();

        void onStopPlayback();
    }
}
