/*
 * Compound view that inflates view_progress, keeps a spinning image and a numeric label, and
 * starts the spin as soon as it is built. Callers only push numbers through setProgress, which
 * also reveals the text box.
 */
package com.dalvotix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;

public class ProgressView extends LinearLayout {
    private View textBox;

    private TextView progressText;

    private ImageView progressBar;

    public ProgressView(Context context) {
        super(context);
        initView(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_progress, this, true);
        textBox = findViewById(R.id.text_box);
        progressText = (TextView) findViewById(R.id.progress_text);
        progressBar = (ImageView) findViewById(R.id.progress_bar);

        // Rotates 0 to 360 degrees about the image's own centre; with the 800 ms duration,
        // infinite repeat and linear interpolator it turns at a steady 450 degrees per second,
        // with no easing at each lap.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360
                , RotateAnimation.RELATIVE_TO_SELF, 0.5f
                , RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(800);// 设置动画持续时间
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        progressBar.startAnimation(rotateAnimation);
    }

    public void setProgress(int progress) {
        // Clamps to 0..100 before display, so setProgress(-5) shows "0" and setProgress(150) shows
        // "100".
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        textBox.setVisibility(VISIBLE);
        progressText.setText(String.valueOf(progress));
    }
}
