/*
 * Composite view that stacks a circular image and a circular progress ring from its layout, sized
 * as a square half the screen width. Callers set the ring's progress, get the image view to fill
 * it, and start or stop a linear rotation of the image.
 */
package com.dalvotix.songengine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.karaoke.boomsing.R;
import com.dalvotix.songengine.utils.ScreenUtils;

public class ProgressCover extends RelativeLayout {

    private CircleImageView circleImageView;
    private CircleProgressCover progressView;

    public ProgressCover(Context context) {
        this(context, null);
    }

    public ProgressCover(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressCover(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.widget_progress_circle, this);
        circleImageView = (CircleImageView) findViewById(R.id.circle_image_view);
        progressView = (CircleProgressCover) findViewById(R.id.circle_progress);
    }

    public void setProgress(float progress) {
        progressView.setProgress(progress);
    }

    public CircleImageView getCircleImageView() {
        return circleImageView;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        final int widthMode = MeasureSpec.getMode(widthSpec);
        final int heightMode = MeasureSpec.getMode(heightSpec);
        final int widthSize = MeasureSpec.getSize(widthSpec);
        final int heightSize = MeasureSpec.getSize(heightSpec);

        // The parent's sizes are ignored and half the screen width is used for both sides, e.g.
        // 1080 px gives 540. The measure modes are kept, but the sizes are replaced, so the
        // children are measured against that square.
        int roleSize = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.5);

        setMeasuredDimension(roleSize, roleSize);
        super.onMeasure(MeasureSpec.makeMeasureSpec(roleSize, widthMode), MeasureSpec.makeMeasureSpec(roleSize, heightMode));
    }

    public void startRotation(long duration) {
        Animation rotateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.sing_cover_ratoate);

        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the angular speed constant, with no easing at the start or
        // end.
        rotateAnim.setInterpolator(lin);
        // The duration passed in replaces whatever the animation resource defines.
        rotateAnim.setDuration(duration);

        circleImageView.startAnimation(rotateAnim);
    }

    public void stopRotation() {
        // Clearing the animation stops the rotation at once and drops the animation's transform
        // from the image.
        circleImageView.clearAnimation();
    }

}
