/*
 * TextView whose text size in pixels is a fraction, read from an XML attribute, of the value
 * returned by ScreenUtils.getScreenScale, set once during construction.
 */
package com.dalvotix.songengine.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.dalvotix.StyleableRes.StyleableAttrs;
import com.dalvotix.songengine.utils.ScreenUtils;

public class PercentSizeTextView extends AppCompatTextView {
    /**
     * Static and not final, so assigning it changes the default for views created afterwards.
     */
    private static float DEFAULT_PERCENT = 0.02f;//文字高度占宽度比，该值是一个建议值，真实值由布局文件中的属性确定

    private float textSizePx = 20;
    private float percent = DEFAULT_PERCENT;

    public PercentSizeTextView(Context context) {
        this(context, null);
    }

    public PercentSizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.PercentSizeTextView, defStyleAttr, 0);
        percent = typedArray.getFloat(0, DEFAULT_PERCENT);
        typedArray.recycle();

        // Applied after the superclass constructor, so it replaces any text size set in the
        // layout; with a scale of 1080 and the default 0.02 the size is 21.6 pixels.
        applyTextSize();
    }

    private void applyTextSize(){
        textSizePx = ScreenUtils.getScreenScale(getContext()) * percent;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
