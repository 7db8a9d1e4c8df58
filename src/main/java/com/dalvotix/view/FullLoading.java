/*
 * Shows a full-screen loading view whose image holds a frame animation. The constructor starts the
 * animation, so it plays as soon as the view is created, with nothing to start or stop it
 * afterwards.
 */
package com.dalvotix.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.karaoke.boomsing.R;

public class FullLoading extends RelativeLayout {
    private ImageView loadingImage;
    public FullLoading(Context context) {
        this(context, null);
    }

    public FullLoading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.full_loading, this);
        loadingImage = (ImageView)findViewById(R.id.iv_loading);
        // The cast requires the iv_loading image in full_loading to hold an AnimationDrawable; any
        // other drawable class throws ClassCastException here.
        AnimationDrawable loading = (AnimationDrawable)loadingImage.getDrawable();
        loading.start();
    }
}
