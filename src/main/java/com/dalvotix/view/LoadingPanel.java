/*
 * A loading overlay: construction inflates the panel layout and starts its icon's frame animation
 * at once, while show and hide only toggle visibility.
 */
package com.dalvotix.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.karaoke.boomsing.R;

public class LoadingPanel extends RelativeLayout {
    private ImageView spinner;

    public LoadingPanel(Context context) {
        // Both shorter constructors chain to the three-argument one, so every creation path starts
        // the animation.
        this(context, null);
    }

    public LoadingPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.custom_loading_panel, this);
        spinner = (ImageView) findViewById(R.id.id_loadingIcon);
        final AnimationDrawable spinnerAnim = (AnimationDrawable) spinner.getDrawable();
        spinnerAnim.start();
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE also frees the panel's layout space; the animation is not stopped.
        this.setVisibility(View.GONE);
    }
}
