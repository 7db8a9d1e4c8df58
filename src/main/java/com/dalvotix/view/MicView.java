/*
 * A level meter: setProgress sets the height of a coloured child in the inflated view_mic layout
 * to a percentage of 23 dp.
 */
package com.dalvotix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.karaoke.boomsing.R;
import com.dalvotix.utils.DisplayUtils;

public class MicView extends RelativeLayout {
    private View coloredView;
    private int maxHeight;


    public MicView(Context context) {
        super(context);
        inflateView(context);
    }

    public MicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    public MicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context);
    }

    private void inflateView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_mic, this);
        coloredView = findViewById(R.id.colored_view);
        maxHeight = DisplayUtils.dpToPx(context, 23);
    }

    public void setProgress(int progress) {
        ViewGroup.LayoutParams params = coloredView.getLayoutParams();
        // Integer math scales the percentage, so progress 50 with maxHeight 69 px gives 34 px;
        // nothing clamps it, so progress is expected in 0 to 100.
        params.height = maxHeight * progress / 100;
        coloredView.setLayoutParams(params);
    }

}
