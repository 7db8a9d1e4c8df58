/*
 * Horizontal slider centred on 0.5. It draws a rounded bar, a tick at the bar's middle, a thick
 * line from that middle to the current position, and a bitmap thumb on top. Sizes come from the
 * measured size and the thumb bitmap in onMeasure, positions come from progress in each onDraw,
 * and dragging moves progress by the horizontal distance travelled relative to the bar width.
 * Every setProgress call, from touch or from code, is reported to the listener.
 */
package com.dalvotix.songengine.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvotix.utils.DensityUtils;
import com.karaoke.boomsing.R;
import com.dalvotix.StyleableRes.StyleableAttrs;

public class DelayProgress extends View {
	private ProgressChangeListener listener;

	private int defaultFillColor = Color.GRAY;
	private int defaultStrokeColor = Color.CYAN;

	private int fillColor = defaultFillColor;
	private int strokeColor = defaultStrokeColor;
	private float progress = 0.5f;

	private int barHeight = 10;
	private int tickHeight = 40;
	private int minorTickHeight = 15;
	private int barWidth = 100;
	/**
	 * Taken from the thumb bitmap in the constructor, before the first measure, because onMeasure
	 * and drawing depend on them.
	 */
	private int thumbWidth;
	private int thumbHeight;
	private int startX = 50;
	private int progressX = 70;
	private int centerY = 10;

	private Paint fillPaint;
	private Paint strokePaint;
	private Paint bitmapPaint;

	private Bitmap thumbBitmap;

	private float downX;

	public DelayProgress(Context context) {
		this(context, null);
	}

	public DelayProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DelayProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.DelayProgress, defStyleAttr, 0);
		fillColor = typedArray.getColor(0, defaultFillColor);
		strokeColor = typedArray.getColor(1, defaultStrokeColor);
		typedArray.recycle();

		initFillPaintAndThumb();
		initStrokePaint();
		initBitmapPaint();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int thisHeight = getMeasuredHeight();
		int thisWidth = getMeasuredWidth();

		barHeight = DensityUtils.dpToPx(getContext(), 8f);
		tickHeight = (int) (this.thumbHeight*0.77);
		minorTickHeight = tickHeight / 3;
		// The bar is shorter than the view by one thumb width, leaving half a thumb at each end so
		// the thumb stays inside the view at 0 and at 1.
		barWidth = thisWidth - thumbWidth;
		centerY = thisHeight / 2;
	}

	private void updatePositions() {
		startX = barWidth / 2 + thumbWidth/2;
		// With a measured width of 300 and a 40-pixel thumb, barWidth is 260 and startX is 150;
		// progress 0.75 gives progressX 150 + 260 * 0.25 = 215, and progress 0.5 puts it on the
		// centre tick.
		progressX = (int) (startX + barWidth * (progress - 0.5));
	}

	private void initStrokePaint() {
		strokePaint = new Paint();
		strokePaint.setColor(strokeColor);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setAntiAlias(true);
	}

	private void initFillPaintAndThumb() {
		fillPaint = new Paint();
		fillPaint.setColor(fillColor);
		fillPaint.setStyle(Style.FILL);
		fillPaint.setAntiAlias(true);

		thumbBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.song_progress_2);
		
		thumbWidth = thumbBitmap.getWidth();
		thumbHeight = thumbBitmap.getHeight();
	}
	
	private void initBitmapPaint() {
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
	}

	private void drawBar(Canvas canvas) {
		RectF barRect = new RectF(thumbWidth/2, this.centerY - barHeight / 2, barWidth + thumbWidth/2, this.centerY + barHeight / 2);
		canvas.drawRoundRect(barRect, barHeight, barHeight, fillPaint);
	}

	private void drawTicks(Canvas canvas) {
		strokePaint.setStrokeWidth(2);
		canvas.drawLine(startX, this.centerY - tickHeight / 2, startX, this.centerY + tickHeight / 2, strokePaint);
		strokePaint.setStrokeWidth(barHeight);
		// The line runs from the centre to the thumb, so the filled part grows to the right above
		// 0.5 and to the left below it.
		canvas.drawLine(startX, centerY, progressX, centerY, strokePaint);
		
		drawThumb(canvas);
	}
	
	private void drawThumb(Canvas canvas) {
		canvas.drawBitmap(thumbBitmap, progressX - thumbWidth/2, this.centerY - thumbHeight/2, bitmapPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		updatePositions();
		drawBar(canvas);
		drawTicks(canvas);
	}

	// 设置当前进度
	public void setProgress(float progress) {
		// Stored as given; only the touch path clamps to 0..1. The listener is called on every
		// call, so a listener that itself calls setProgress re-enters here.
		this.progress = progress;
		invalidate();

		if (listener != null) {
			listener.onProgressChanged(this.progress);
		}
	}

	public float getProgress() {
		return progress;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE: {
			float moveX = event.getX();
			float dx = moveX - downX;
			// Incremental drag: moving 26 pixels over a 260-pixel bar adds 0.1, and downX moves to
			// the new point so the next move counts from here.
			float dProgress = dx / barWidth;
			float progress = this.progress + dProgress;

			if (progress > 1.0) {
				progress = 1.0f;
			}
			if (progress < 0.0f) {
				progress = 0.0f;
			}
			setProgress(progress);
			downX = moveX;
			break;
		}
		case MotionEvent.ACTION_UP:
			downX = 0;
			break;
		default:
			break;
		}

		// Consuming every event, the down event included, keeps the following move events coming
		// to this view.
		return true;
	}

	public void setOnProgressChangeListener(ProgressChangeListener listener) {
		this.listener = listener;
	}

	public static interface ProgressChangeListener {
		void onProgressChanged(float progress);
	}
}
