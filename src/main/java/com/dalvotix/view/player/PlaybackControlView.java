/*
 * Shows the state of a player that it does not own. The owner sets the state with showPreparing,
 * showPlay, showPause or resetToPaused, and sets the time with setDuration and setCurrentPosition.
 * Each of these calls redraws the buttons, or the time labels and seek bar, at once. Clicks on the
 * play and pause buttons go out through ControlListener, and a finished seek-bar drag goes out
 * through SeekDispatcher. One shared ComponentListener handles both kinds of event. While the user
 * drags, the scrubbing flag stops new positions from overwriting the label and bar, so the thumb
 * stays where the finger left it.
 */
package com.dalvotix.view.player;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.midenix.songengine.utils.LogUtils;

import java.util.Formatter;
import java.util.Locale;

/**
 * A playback control bar with play and pause buttons, a preparing indicator, position and
 * duration labels and a seek bar. Button clicks are reported to a {@link ControlListener} and
 * seeks made with the seek bar to a {@link SeekDispatcher}.
 */
public class PlaybackControlView extends FrameLayout {

    /**
     * Gets play and pause button clicks. The view does not change its own state on a click, so the
     * owner must answer with showPause or showPlay to swap the visible button.
     */
    public interface ControlListener {

        void onPlay();

        void onPause();
    }


    /**
     * Called with the target position in milliseconds when a seek-bar drag ends. The view ignores
     * the boolean result.
     */
    public interface SeekDispatcher {

        boolean dispatchSeek(long positionMs);

    }

    // Marks a time that is not known.
    private static final long TIME_UNSET = -9223372036854775807L;

    /**
     * Must be set before the user lets go of the seek bar, because seekTo calls it with no null
     * check.
     */
    private SeekDispatcher seekDispatcher;

    /**
     * May stay null; clicks are then dropped.
     */
    private ControlListener controlListener;

    private int STATE_PREPARING = 0;
    private int STATE_PLAYING = 1;
    private int STATE_PAUSED = 2;
    /**
     * Starts as preparing, so a new view shows only the preparing image. STATE_PAUSED shows the
     * play button and STATE_PLAYING shows the pause button, so the visible button is the next
     * action the user can take.
     */
    private int state = STATE_PREPARING;

    /**
     * Milliseconds, as set by the owner. TIME_UNSET and 0 both make the seek bar read 0.
     */
    private long duration = 0;

    private long position = 0;

    private final TextView durationView;
    private final TextView positionView;

    /**
     * Its max is set to 1000, so progress is in thousandths of the duration.
     */
    private final SeekBar progressBar;

    private final View playButton;
    private final View pauseButton;

    private final ImageView prepareImage;

    private final ComponentListener componentListener;

    /**
     * Wraps updateProgress; onDetachedFromWindow removes any pending post of it.
     */
    private final Runnable progressUpdater;


    private boolean attached;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch.
     */
    private boolean scrubbing;
    private int rewindMs = 5000;
    private int fastForwardMs = 15000;
    private int showTimeoutMs = 5000;

    /**
     * Shared by every formatTime call. The Formatter appends to this builder, so formatTime
     * empties it before each format.
     */
    private final StringBuilder formatBuilder;
    private final Formatter formatter;

    public PlaybackControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        componentListener = new ComponentListener();
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        };

        // Every view looked up below may be missing from the layout, which is why each use is
        // null-checked.
        LayoutInflater.from(context).inflate(R.layout.exo_cus_playback_control_view, this);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        durationView = (TextView) findViewById(R.id.exo_con_duration);
        positionView = (TextView) findViewById(R.id.exo_con_position);
        progressBar = (SeekBar) findViewById(R.id.exo_con_progress);
        if (progressBar != null) {
            progressBar.setOnSeekBarChangeListener(componentListener);
            progressBar.setMax(1000);
        }
        playButton = findViewById(R.id.exo_play);
        if (playButton != null) {
            playButton.setOnClickListener(componentListener);
        }
        pauseButton = findViewById(R.id.exo_pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(componentListener);
        }


        prepareImage = (ImageView) findViewById(R.id.exo_prepareing);
        if (prepareImage != null) {
            // The cast needs the layout to give this image a frame-animation drawable, or it
            // throws.
            AnimationDrawable animationDrawable = (AnimationDrawable) prepareImage.getDrawable();
            animationDrawable.start();
        }

        // Applies the starting preparing state, so exactly one of the three controls is shown.
        updateButtonVisibility();
    }

    /**
     * Shows at most one of the preparing image, play button and pause button, chosen by state.
     */
    private void updateButtonVisibility() {
        if (prepareImage != null) {
            prepareImage.setVisibility(state == STATE_PREPARING ? VISIBLE : GONE);
        }
        if (playButton != null) {
            playButton.setVisibility(state == STATE_PAUSED ? VISIBLE : GONE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(state == STATE_PLAYING ? VISIBLE : GONE);
        }
    }

    public void showPreparing() {
        this.state = STATE_PREPARING;
        updateButtonVisibility();
    }


    /**
     * The name refers to the button that is shown, not to playback: the state becomes paused, so
     * the play button appears.
     */
    public void showPlay() {
        this.state = STATE_PAUSED;
        updateButtonVisibility();
    }

    public void showPause() {
        this.state = STATE_PLAYING;
        updateButtonVisibility();
    }

    /**
     * Also moves the position back to 0, which redraws the label as 00:00 and the bar at 0.
     */
    public void resetToPaused() {
        state = STATE_PAUSED;
        updateButtonVisibility();
        setCurrentPosition(0);
    }

    public void setControlListener(ControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public void setSeekDispatcher(SeekDispatcher seekDispatcher) {
        this.seekDispatcher = seekDispatcher;
    }

    /**
     * Run on attach, so values set while the view was detached get drawn.
     */
    private void refresh() {
        clearPending();
        updateProgress();
    }

    /**
     * The duration label is always rewritten. The position label and bar are skipped while
     * scrubbing, so the drag preview shown by onProgressChanged stays on screen.
     */
    private void updateProgress() {
        if (durationView != null) {
            durationView.setText(formatTime(duration));
        }
        if (positionView != null && !scrubbing) {
            positionView.setText(formatTime(position));
        }
        if (progressBar != null && !scrubbing) {
            int progress = computeProgress(position);
            progressBar.setProgress(progress);
        }
    }

    /**
     * Rounds to the nearest second. For example, 61,499 ms gives (61,499+500)/1000 = 61 s, shown
     * as 01:01, and 3,599,600 ms gives 3600 s, shown as 1:00:00. The hour field appears only from
     * one hour up.
     */
    private String formatTime(long timeMs) {
        if (timeMs == TIME_UNSET) {
            timeMs = 0;
        }
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Maps a position to the 0–1000 bar scale; for example, 30,000 ms of 120,000 ms gives
     * 30,000,000/120,000 = 250. An unset or zero duration returns 0 and avoids dividing by zero.
     */
    private int computeProgress(long positionMs) {
        long duration = this.duration;
        LogUtils.verbose("gggg", duration + "");
        return duration == TIME_UNSET || duration == 0
                ? 0 : (int) ((positionMs * 1000) / duration);
    }

    /**
     * The inverse of computeProgress; for example, progress 250 of a 120,000 ms duration gives
     * 30,000 ms. No zero check is needed because it only multiplies and divides by 1000.
     */
    private long positionForProgress(int progress) {
        LogUtils.debug("duration", "d:" + duration + ":pr:" + progress);
        long duration = this.duration;
        return duration == TIME_UNSET ? 0 : (duration * progress) / 1000;
    }

    public void setDuration(long duration) {
        this.duration = duration;
        updateProgress();
    }

    public void setCurrentPosition(long position) {
        this.position = position;
        updateProgress();
    }

    private void seekTo(long positionMs) {
        seekDispatcher.dispatchSeek(positionMs);
    }

    /**
     * Marks the view as attached and redraws from the stored duration and position.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (pendingTimeMs != TIME_UNSET) {
            SystemClock.uptimeMillis();
        }
        refresh();
    }

    @Override
    public void onDetachedFromWindow() {
        // Marks the view as detached and removes any queued progressUpdater, so it cannot run
        // after the view leaves the window.
        super.onDetachedFromWindow();
        attached = false;
        removeCallbacks(progressUpdater);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Gives handleKeyEvent the first chance, and falls back to normal dispatch when it returns
        // false.
        return handleKeyEvent(event) || super.dispatchKeyEvent(event);
    }



    /**
     * Returns false for every event, so every key goes on to the normal FrameLayout dispatch.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            switch (keyCode) {
                default:
                    break;
            }
        }
        return false;
    }

    private void clearPending() {

    }

    /**
     * One instance serves both buttons and the seek bar, so onClick tells the buttons apart by
     * view identity.
     */
    private final class ComponentListener implements OnClickListener, SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // From here on, updateProgress leaves the position label and bar alone.
            scrubbing = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                // We're not interested in programmatically generated changes to the progress bar.
                return;
            }
            // Only previews the time under the thumb; no seek is sent until the drag ends.
            long positionMs = positionForProgress(progress);
            if (positionView != null) {
                positionView.setText(formatTime(positionMs));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Clears the flag first so the next position that is set redraws the bar. The seek
            // then uses the thumb's final progress, turned back into milliseconds.
            scrubbing = false;
            seekTo(positionForProgress(seekBar.getProgress()));
        }

        @Override
        public void onClick(View view) {
            if (controlListener != null) {
                if (playButton == view) {
                    controlListener.onPlay();
                } else if (pauseButton == view) {
                    controlListener.onPause();
                }
            }
        }
    }

    private long pendingTimeMs;

}
