/*
 * Base screen for playing a local recording, with a spinning cover, lyrics, previous/next/play
 * buttons and a seek bar. Subclasses supply isDataValid and must assign playerPresenter before
 * onResume, because onResume and onDestroy call it without a null check. Control flows one way:
 * button taps and seeks go to the presenter, and the presenter calls back through the PlayerView
 * methods (onPlaybackResumed/Paused/Stopped, onProgress) to update the views. The play button's
 * selected flag mirrors playback state, and durationMs, cached from progress callbacks, links
 * progress reports to seeks.
 */
package com.dalvotix.ui.user;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.songengine.utils.ScreenUtils;
import com.dalvotix.songengine.widget.CircleImageView;
import com.dalvotix.ui.user.presenter.PlayerServicePresenter;
import com.dalvotix.ui.user.presenter.PlayerView;
import com.dalvotix.utils.DisplayUtils;
import com.midenix.songengine.lrc.gl.RecordLrcView;

public abstract class LocalRecordPlayActivity2 extends BaseActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PlayerView {
    protected RelativeLayout coverBox;
    protected CircleImageView cover;
    protected TextView songName;
    protected RecordLrcView lrcView;
    protected View lastButton;
    protected View nextButton;
    protected View playButton;
    protected TextView playTime;
    protected SeekBar progressBar;
    protected TextView durationText;
    protected View backButton;
    protected TextView grayButton;
    protected TextView lightButton;
    protected PlayerServicePresenter playerPresenter;

    /**
     * Last duration reported by onProgress, in milliseconds. It stays 0 until the first report, so
     * a seek before that goes to 0.
     */
    protected long durationMs;
    protected Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A no-arg Handler binds to the looper of the calling thread, which is the main thread in
        // onCreate. onProgress relies on this to move view updates onto that thread.
        handler = new Handler();

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);

        coverBox = (RelativeLayout) findViewById(R.id.cover_box);
        cover = (CircleImageView) findViewById(R.id.cover);
        songName = (TextView) findViewById(R.id.song_name);
        lrcView = (RecordLrcView) findViewById(R.id.lrc_view);

        int fontSize = DisplayUtils.dpToPx(this, 16.0F);
        lrcView.setFontSize(fontSize);
        Paint paint = lrcView.obtainPaint(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Sizes the lyric view to show exactly two lines. For example, a line span (bottom − top)
        // of 21.5 px gives 43 px after truncation.
        int lineHeight = (int) ((fm.bottom - fm.top) * 2);
        lrcView.getLayoutParams().height = lineHeight;
        lrcView.setHighLightColor(Color.parseColor("#b0ffffff"));

        lastButton = findViewById(R.id.last);
        nextButton = findViewById(R.id.next);
        playButton = findViewById(R.id.play);
        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        playTime = (TextView) findViewById(R.id.play_time);
        durationText = (TextView) findViewById(R.id.duration);
        progressBar = (SeekBar) findViewById(R.id.progress_bar);
        progressBar.setOnSeekBarChangeListener(this);
        playTime.setText(ScreenUtils.formatTime(0L));
        durationText.setText(ScreenUtils.formatTime(0L));

        grayButton = (TextView) findViewById(R.id.btn_gray);
        lightButton = (TextView) findViewById(R.id.btn_light);
        grayButton.setOnClickListener(this);
        lightButton.setOnClickListener(this);
        // Views and listeners are already set up when the subclass check fails, so finishing here
        // needs no extra cleanup.
        if (!isDataValid()) {
            finish();
        }
    }

    protected abstract boolean isDataValid();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_record_play;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lyric rendering runs only while the activity is in the foreground, stopped again in
        // onPause. Playback restarts from the presenter on every resume.
        lrcView.onStart();
        playerPresenter.playCurrent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lrcView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerPresenter.release();
    }

    /**
     * Shrinks the cover to a third of its box's measured height, then restarts a linear spin
     * lasting duration ms. For a 900 px box the cover becomes 300 px square. If the box has not
     * been measured yet, the height is 0 and so is the cover. Clearing the old animation first
     * makes repeated calls restart the spin, not stack it.
     */
    protected void startCoverRotation(long duration) {
        int coverBoxHeight = coverBox.getMeasuredHeight();

        int coverSize = coverBoxHeight / 3;
        ViewGroup.LayoutParams layoutParams = cover.getLayoutParams();
        layoutParams.width = coverSize;
        layoutParams.height = coverSize;
        cover.setLayoutParams(layoutParams);
        cover.clearAnimation();
        final Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.sing_cover_ratoate);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        operatingAnim.setInterpolator(linearInterpolator);
        operatingAnim.setDuration(duration);
        cover.startAnimation(operatingAnim);
    }

    @Override
    public void onPlaybackResumed() {
        playButton.setSelected(true);
    }

    @Override
    public void onPlaybackPaused() {
        playButton.setSelected(false);
    }

    @Override
    public void onPlaybackStopped() {
        playButton.setSelected(false);
        // Stopping halts the spin and resets time and seek bar to zero. The duration text keeps
        // its last value.
        cover.clearAnimation();

        playTime.setText(ScreenUtils.formatTime(0L));
        progressBar.setProgress(0);
    }

    /**
     * Starts at 0 so the first progress report always passes the 500 ms throttle.
     */
    long lastUpdateTime = 0;

    @Override
    public void onProgress(final long position, final long duration) {
        // Lyrics follow every report, but text and seek-bar updates are throttled to one per 500
        // ms and posted to the main thread.
        lrcView.setCurrent(position);
        durationMs = duration;
        if (System.currentTimeMillis() - lastUpdateTime > 500) {
            lastUpdateTime = System.currentTimeMillis();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playTime.setText(ScreenUtils.formatTime(position / 1000));
                    durationText.setText(ScreenUtils.formatTime(duration / 1000));
                    // Progress is on a 0–100 scale. Position 65000 of duration 200000 gives 0.325,
                    // so progress is 32. A zero duration makes percent NaN, which casts to
                    // progress 0.
                    float percent = position * 1f / duration;
                    progressBar.setProgress((int) (percent * 100));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == lastButton) {
            playerPresenter.playPrevious();
        } else if (v == nextButton) {
            playerPresenter.playNext();
        } else if (v == playButton) {
            // Selected means playing, as set by onPlaybackResumed, so a tap toggles between pause
            // and resume.
            if (playButton.isSelected()) {
                playerPresenter.pausePlayback();
            } else {
                playerPresenter.resumePlayback();
            }
        } else if (v == backButton) {
            finish();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. Without this check, the setProgress calls in onProgress would feed
        // back into new seeks. Progress 32 with durationMs 200000 seeks to 64000 ms.
        if (fromUser) {
            long time = durationMs * progress / 100;
            playerPresenter.playAt((int) time);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
