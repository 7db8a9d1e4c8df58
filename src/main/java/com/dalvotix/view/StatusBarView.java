/*
 * Plain coloured view whose colour comes from a styleable attribute, with R.color.statusBarColor
 * as the fallback, and whose size comes from ScreenUtil's screen width and status bar height
 * rather than from the layout.
 */
package com.dalvotix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.karaoke.boomsing.R;
import com.dalvotix.StyleableRes;
import com.dalvotix.utils.ScreenUtil;

public class StatusBarView extends View {

    private int barColor;

    public StatusBarView(Context context) {
        this(context, null);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.StyleableAttrs.StatusBarView);
        barColor = typedArray.getColor(0, getResources().getColor(R.color.statusBarColor));
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // From KitKat on, the measure specs are ignored and the view takes the full screen width
        // and ScreenUtil's status bar height; on older versions it measures 0 by 0 and is set
        // GONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setMeasuredDimension(ScreenUtil.getScreenWidth(getContext()), ScreenUtil.getStatusBarHeight(getContext()));
            setBackgroundColor(barColor);
        } else {
            setMeasuredDimension(0, 0);
            setVisibility(View.GONE);
        }
    }
}
