/*
 * Sizes an AppCompatEditText from the screen width. The constructor reads two fractions from
 * styled attributes, each falling back to 0.02, and applyPercentSize turns them into a pixel text
 * size and a left padding. applyPercentSize is private and is called only from the constructor, so
 * the sizes are set once, at construction.
 */
package com.dalvotix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.dalvotix.StyleableRes;
import com.dalvotix.utils.ScreenUtil;
import com.karaoke.boomsing.R;

public class PercentSizeEditText extends AppCompatEditText {
    private static float DEFAULT_SIZE_PERCENT = 0.02f;

    private static float DEFAULT_PADDING_PERCENT = 0.02f;

    private float textSizePx = 20;

    private float sizePercent;

    private float paddingPercent;

    public PercentSizeEditText(Context context) {
        this(context, null);
    }

    public PercentSizeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public PercentSizeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sizePercent = DEFAULT_SIZE_PERCENT;
        paddingPercent = DEFAULT_PADDING_PERCENT;
        // Index 1 of the styleable array holds the text-size fraction and index 0 the padding
        // fraction; the typed array is recycled before the sizes are applied.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.StyleableAttrs.PercentSizeEditText, defStyleAttr, 0);
        sizePercent = typedArray.getFloat(1, DEFAULT_SIZE_PERCENT);
        paddingPercent = typedArray.getFloat(0, DEFAULT_PADDING_PERCENT);
        typedArray.recycle();
        applyPercentSize();
    }

    // Text size and left padding are fractions of the screen width
    private void applyPercentSize() {
        // With a 1080 px wide screen and both fractions at 0.02, the text size is 21.6 px and the
        // left padding truncates to 21 px; top, right and bottom padding are reset to 0.
        textSizePx = ScreenUtil.getScreenWidth(getContext()) * sizePercent;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        setPadding((int) (ScreenUtil.getScreenWidth(getContext()) * paddingPercent), 0, 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
