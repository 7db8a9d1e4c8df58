/*
 * Draws a row of round dots, three by default, that fill with a bar color from one end as a
 * fraction grows. All sizes are fractions of the screen width read from styled attributes and
 * computed once in the constructor. onDraw paints the dots into an offscreen layer, then draws the
 * bar with SRC_IN so the bar color appears only inside the dots. setPostIndex changes the filled
 * fraction and redraws.
 */
package com.dalvotix.songengine.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalvotix.StyleableRes;
import com.dalvotix.songengine.utils.ScreenUtils;

/**
 * custom view 倒计时的三个点
 */
public class SongCountDownDots extends View {

    private int viewWidth = 0;
    private int viewHeight = 0;
    public static final Float DEFAULT_WIDTH_RATIO = 1.0f;
    public static final Float DEFAULT_HEIGHT_RATIO = 0.03f;
    public static final Float DEFAULT_DOT_SIZE = 0.01f;

    private boolean reversed = false;

    private int dotCount = 0;

    private Paint paint;
    private float firstDotX;
    private float barWidth;
    private RectF barRect;
    private RectF dotBounds;
    private PorterDuffXfermode srcInMode;
    private PorterDuffXfermode clearMode;

    private float widthRatio; //相对屏幕宽度
    private float heightRatio; //相对屏幕宽度
    private int dotColor;
    private int barColor;
    private float dotSizeRatio;
    private float dotRadius;
    /**
     * Fraction of the dot row covered by the bar: 0 leaves every dot in dotColor and 1 covers them
     * all.
     */
    private float postIndex;

    public SongCountDownDots(Context context) {
        this(context, null);
    }

    public SongCountDownDots(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SongCountDownDots(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.StyleableAttrs.SongCountDownDots, defStyle, 0);

        // Attributes are read by index into the StyleableAttrs array, so these indices must match
        // that array's order.
        widthRatio = typedArray.getFloat(7, DEFAULT_WIDTH_RATIO);
        heightRatio = typedArray.getFloat(6, DEFAULT_HEIGHT_RATIO);
        dotSizeRatio = typedArray.getFloat(2, DEFAULT_DOT_SIZE);
        dotColor = typedArray.getColor(4, Color.GREEN);
        barColor = typedArray.getColor(5, Color.GRAY);
        postIndex = typedArray.getFloat(1, 1);
        dotCount = typedArray.getInteger(0, 3);
        reversed = typedArray.getBoolean(3, false);

        typedArray.recycle();
        // computeSizes must run first, because initDrawing derives the bar and dot positions from
        // viewWidth, viewHeight and dotRadius.
        computeSizes();
        initDrawing();
    }

    private void initDrawing() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        barRect = new RectF();
        dotBounds = new RectF(0, 0, viewWidth, viewHeight);

        // Dots have diameter 2r with gaps of 2r, so n dots span 2n - 1 diameters, e.g. n = 3 gives
        // 5 * 2r = 10r.
        barWidth = dotRadius * (dotCount * 2 - 1) * 2;
        // Centers the row horizontally in the view.
        firstDotX = dotBounds.centerX() - barWidth / 2;
    }

    private void computeSizes() {
        viewWidth = (int) (ScreenUtils.getScreenWidth(getContext()) * widthRatio);
        viewHeight = (int) (ScreenUtils.getScreenWidth(getContext()) * heightRatio);
        dotRadius = ScreenUtils.getScreenWidth(getContext()) * dotSizeRatio;

    }

    private void setDotPaint() {
        paint.setColor(dotColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(null);
    }

    private void setBarPaint() {
        paint.setXfermode(srcInMode);
        paint.setColor(barColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The offscreen layer makes SRC_IN combine the bar only with the dots, not with whatever
        // the parent has already drawn.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        //clear layer
        paint.setXfermode(clearMode);
        // CLEAR wipes the layer to transparent, so pixels outside the dots stay empty for SRC_IN.
        canvas.drawPaint(paint);

        //draw dots background
        setDotPaint();
        for (int i = 0; i < dotCount; ++i) {
            // Dot i is centered at firstDotX + r(4i + 1): for three dots that is r, 5r and 9r,
            // spanning 0-2r, 4r-6r and 8r-10r of the bar.
            canvas.drawCircle(firstDotX + dotRadius * (i * 4 + 1), dotBounds.centerY(), dotRadius, paint);
        }

        //draw bars
        setBarPaint();
        if (reversed) {
            // Reversed grows the bar from the right end, e.g. postIndex 0.5 covers 5r-10r.
            barRect.set(firstDotX + barWidth - barWidth * postIndex, 0, firstDotX + barWidth, viewHeight);
        } else {
            // Forward grows from the left: postIndex 0.5 with three dots covers 0-5r, which is the
            // first dot and half of the second.
            barRect.set(firstDotX, 0, firstDotX + barWidth * postIndex, viewHeight);
        }
        canvas.drawRect(barRect, paint);
        canvas.restoreToCount(layer);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes from the screen-width ratios alone; the parent's measure specs are
        // ignored.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    public void setPostIndex(float postIndex) {
        this.postIndex = postIndex;
        invalidate();
    }
}
