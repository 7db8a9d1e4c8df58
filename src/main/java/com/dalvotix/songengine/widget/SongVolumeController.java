/*
 * Labelled seek bar for a volume level, whose title comes from a styled attribute and defaults to
 * "volume". Every progress change is forwarded to VolumeChangeListener, and setMax and setProgress
 * let the caller set the range and the current level.
 */
package com.dalvotix.songengine.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.SeekBar;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.StyleableRes;

/**
 * 控制音量大小
 */
public class SongVolumeController extends ConstraintLayout implements SeekBar.OnSeekBarChangeListener {

    private AppCompatSeekBar seekBar;
    private TextView titleView;
    private VolumeChangeListener listener;
    private int startProgress = 0;
    private String title = "volume";

    private static final String TAG = SongVolumeController.class.getSimpleName();

    public SongVolumeController(Context context) {
        this(context, null);
    }

    public SongVolumeController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SongVolumeController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.widget_volume_controller, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.StyleableAttrs.SongVolumeController,
                defStyleAttr, 0);
        // Index 0 of the SongVolumeController attribute array; a missing attribute yields null and
        // falls back to the default.
        title = typedArray.getString(0);
        if (title == null) {
            title = "volume";
        }
        typedArray.recycle();

        titleView = (TextView) findViewById(R.id.title);
        seekBar = (AppCompatSeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);

        titleView.setText(title);
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public int getMax() {
        return seekBar.getMax();
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for every change, including those made by setProgress, because fromUser is not
        // checked. A caller that sets the initial level after attaching a listener therefore also
        // gets a callback.
        if (listener != null) {
            listener.onVolumeChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        startProgress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Replaces any earlier listener; null stops notifications.
     */
    public void setSongVolumeChangeListener(VolumeChangeListener listener) {
        this.listener = listener;
    }

    public interface VolumeChangeListener {
        void onVolumeChanged(int progress);
    }
}
