/*
 * Animates seven bars from an inflated layout by scaling each one's height about its bottom edge.
 * On its first call, start builds one looping AnimatorSet; later calls restart or resume that set.
 * stop halts it and plays a short set that leaves the bars at alternating heights. Each set is
 * built once and reused. running records whether start or stop was called last. The color and loop
 * length come from styled attributes or defaults, and the color can be changed later.
 */
package com.dalvotix.view.twinklingRefreshLayoutSupply;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.karaoke.boomsing.R;
import com.dalvotix.StyleableRes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This is a custom view for an indeterminate progress indicator that imitates an audio equalizer.
 */
public class EqualizerLoadingView extends LinearLayout {

    /**
     * Built on the first start call and reused by later start and stop calls.
     */
    AnimatorSet bounceAnimator;
    /**
     * Built on the first stop call; it animates each bar from its current scale to a resting
     * height.
     */
    AnimatorSet settleAnimator;

    int foregroundColor;
    int animationDuration;
    private List<View> bars;

    /**
     * Set by start and stop whatever the animators are doing; read by isAnimating.
     */
    Boolean running = false;

    public boolean isAnimating() {
        return running;
    }

    //region initialization

    public EqualizerLoadingView(Context context) {

        super(context);
        this.foregroundColor = Color.BLACK;
        this.animationDuration = 3000;
        initBars(context);
    }

    public EqualizerLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initBars(context);
    }

    public EqualizerLoadingView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        readAttributes(context, attrs);
        initBars(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        // Defaults are black and 3000 ms. The one-argument constructor skips this method and sets
        // the same defaults itself.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableRes.StyleableAttrs.EqualizerView, 0, 0);
        try {
            // index 1: bar color, index 0: animation duration
            this.foregroundColor = a.getInt(1, Color.BLACK);
            this.animationDuration = a.getInt(0, 3000);
        } finally {
            // Recycled in finally, so the typed array is released even if a read throws.
            a.recycle();
        }
    }

    /**
     * Repaints every bar at once and registers a new pivot listener on each.
     */
    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
        applyForegroundColor();
    }

    /**
     * The list order, bar1 to bar7, decides each bar's scale pattern in start (index mod 3) and
     * its resting height in stop (index mod 2).
     */
    private void initBars(Context context) {
        bars = new ArrayList<>();
        // Attaches the layout to this view, so the bars become its children and findViewById finds
        // them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_equalizer_loading, this, true);

        final View bar1 = findViewById(R.id.music_bar1);
        final View bar2 = findViewById(R.id.music_bar2);
        final View bar3 = findViewById(R.id.music_bar3);
        View bar4 = findViewById(R.id.music_bar4);
        View bar5 = findViewById(R.id.music_bar5);
        View bar6 = findViewById(R.id.music_bar6);
        View bar7 = findViewById(R.id.music_bar7);

        bars.add(bar1);
        bars.add(bar2);
        bars.add(bar3);
        bars.add(bar4);
        bars.add(bar5);
        bars.add(bar6);
        bars.add(bar7);

        applyForegroundColor();
    }

    private void applyForegroundColor() {
        for (View view : this.bars) {
            view.setBackgroundColor(this.foregroundColor);
            setPivots(view);
        }
    }

    /**
     * Sets pivotY to the height, so scaleY shrinks toward the bottom edge. This has to wait for
     * layout, because height is 0 before it. On API 16 and up the listener removes itself once it
     * sees a positive height; on older versions it stays and runs again on each layout.
     */
    private void setPivots(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (view.getHeight() > 0) {
                            view.setPivotY(view.getHeight());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
                });
    }

    //endregion

    //region actions

    public void start() {
        running = true;
        if (bounceAnimator == null) {
            Collection<Animator> objectAnimators = new ArrayList<>();

            ObjectAnimator barAnimator = null;

            for (int i = 0; i < this.bars.size(); i++) {
                // Bars 0, 3 and 6 share the first pattern, bars 1 and 4 the second, and bars 2 and
                // 5 the third.
                switch (i % 3) {
                    case 0:
                        barAnimator = ObjectAnimator.ofFloat(this.bars.get(i), "scaleY", 0.2f, 0.8f, 0.1f, 0.1f, 0.3f, 0.1f, 0.2f, 0.8f, 0.7f, 0.2f, 0.4f, 0.9f, 0.7f, 0.6f, 0.1f, 0.3f, 0.1f, 0.4f, 0.1f, 0.8f, 0.7f, 0.9f, 0.5f, 0.6f, 0.3f, 0.1f);
                        break;
                    case 1:
                        barAnimator = ObjectAnimator.ofFloat(this.bars.get(i), "scaleY", 0.2f, 0.5f, 1.0f, 0.5f, 0.3f, 0.1f, 0.2f, 0.3f, 0.5f, 0.1f, 0.6f, 0.5f, 0.3f, 0.7f, 0.8f, 0.9f, 0.3f, 0.1f, 0.5f, 0.3f, 0.6f, 1.0f, 0.6f, 0.7f, 0.4f, 0.1f);
                        break;
                    case 2:
                        barAnimator = ObjectAnimator.ofFloat(this.bars.get(i), "scaleY", 0.6f, 0.5f, 1.0f, 0.6f, 0.5f, 1.0f, 0.6f, 0.5f, 1.0f, 0.5f, 0.6f, 0.7f, 0.2f, 0.3f, 0.1f, 0.5f, 0.4f, 0.6f, 0.7f, 0.1f, 0.4f, 0.3f, 0.1f, 0.4f, 0.3f, 0.7f);
                        break;
                }

                // Each child loops forever, so the set never ends by itself and can only be paused
                // or ended by stop.
                barAnimator.setRepeatCount(ValueAnimator.INFINITE);
                objectAnimators.add(barAnimator);
            }

            bounceAnimator = new AnimatorSet();
            bounceAnimator.playTogether(objectAnimators);
            // A duration set on an AnimatorSet applies to every child, so one pass through all the
            // keyframes takes animationDuration ms (3000 by default).
            bounceAnimator.setDuration(this.animationDuration);
            bounceAnimator.setInterpolator(new LinearInterpolator());


            bounceAnimator.start();
        } else {
            // AnimatorSet pause and resume exist only from KitKat. Older versions restart the set
            // if it is not started; newer ones resume it only if it was paused.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                if (!bounceAnimator.isStarted()) {
                    bounceAnimator.start();
                }

            } else {
                if (bounceAnimator.isPaused()) {
                    bounceAnimator.resume();
                }
            }
        }
    }

    public void stop() {
        running = false;
        if (bounceAnimator != null) {
            // Below KitKat, end() jumps the bars to their final values. From KitKat, pause() keeps
            // the current frame so a later start can resume it.
            if (bounceAnimator.isRunning()) {
                if (bounceAnimator.isStarted()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        bounceAnimator.end();
                    } else {
                        bounceAnimator.pause();
                    }
                }
            }
        }

        if (settleAnimator == null) {
            Collection<Animator> objectAnimators = new ArrayList<>();

            ObjectAnimator barAnimator = null;

            for (int i = 0; i < this.bars.size(); i++) {
                // Even-index bars settle at half height and odd-index bars at full height. A
                // single target value makes each animator start from the bar's current scale.
                switch (i % 2) {
                    case 0:
                        barAnimator = ObjectAnimator.ofFloat(this.bars.get(i), "scaleY", 0.5f);
                        break;
                    case 1:
                        barAnimator = ObjectAnimator.ofFloat(this.bars.get(i), "scaleY", 1.0f);
                        break;
                }
                objectAnimators.add(barAnimator);
            }

            settleAnimator = new AnimatorSet();
            settleAnimator.playTogether(objectAnimators);
            settleAnimator.setDuration(200);

            settleAnimator.start();
        } else {
            // The reused set is restarted only if it is not already running.
            if (!settleAnimator.isStarted()) {
                settleAnimator.start();
            }
        }
    }

    //endregion
}
