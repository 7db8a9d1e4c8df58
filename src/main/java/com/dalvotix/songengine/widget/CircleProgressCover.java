/*
 * Circular progress ring made of three parts: a full track circle, a progress arc that starts at
 * the left-hand point and sweeps clockwise, and a filled dot at the arc's end. Colours, dot
 * radius, stroke width and initial progress come from XML attributes in the constructor, which
 * then configures the three paints. setProgress clamps its value to 0..1 and redraws.
 */
package com.dalvotix.songengine.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalvotix.StyleableRes.StyleableAttrs;

public class CircleProgressCover extends View {
	private static final String TAG = "CircleProgressCover";
	private Paint dotPaint = new Paint();
	private Paint trackPaint = new Paint();
	private Paint progressPaint = new Paint();
	
	private float progressStrokeWidth = 4;
	private float trackStrokeWidth = 4;
	private float dotRadius = 8;
	private float progress = 0;
	/**
	 * Degrees in the canvas convention, where 0 points right and angles grow clockwise; 180 starts
	 * the arc at the left.
	 */
	private float startAngle = 180;
	private RectF arcRect = new RectF();
	private Rect boundsRect = new Rect();
	
	private int defaultTrackColor = Color.GRAY;
	private int defaultProgressColor = Color.GREEN;
	private int defaultDotColor = Color.WHITE;
	
	private int progressColor = defaultProgressColor;
	private int trackColor = defaultTrackColor;
	private int dotColor = defaultDotColor;
	
	private int defaultStrokeWidth = 4;
	private int defaultDotRadius = 4;

	public CircleProgressCover(Context context) {
		this(context, null);
	}

	public CircleProgressCover(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgressCover(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.CircleProgressCover, defStyleAttr, 0);
		progressColor = typedArray.getColor(4, defaultProgressColor);
		trackColor = typedArray.getColor(0, defaultTrackColor);
		dotColor = typedArray.getColor(1, defaultDotColor);
		dotRadius = typedArray.getDimension(2, defaultDotRadius);
		trackStrokeWidth = typedArray.getDimension(5, defaultStrokeWidth);
		// The progress arc takes the same width as the track; no separate attribute is read for
		// it.
		progressStrokeWidth = trackStrokeWidth;
		progress = typedArray.getFloat(3, 0f);
		// Attribute values outside 0..1 are clamped here the same way as in setProgress.
		if(progress < 0){
			progress = 0;
		}
		if(progress > 1){
			progress = 1;
		}
		typedArray.recycle();
		
		initPaints();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int centerX = getWidth()/2;
		int centerY = getHeight()/2;
		// Inset by the dot radius so the dot, centred on the ring, stays inside the view. The
		// radius comes from the width alone, while arcRect follows both width and height.
		float radius = getWidth()/2 - dotRadius; 
		getDrawingRect(boundsRect);
		canvas.drawCircle(boundsRect.centerX(), boundsRect.centerY(), radius, trackPaint);
		arcRect.set(boundsRect.left + dotRadius, boundsRect.top + dotRadius, boundsRect.right - dotRadius, boundsRect.bottom - dotRadius);
		// The sweep is 360 * progress degrees, so 0.25 draws a quarter turn from the left point up
		// to the top.
		canvas.drawArc(arcRect, startAngle, 360*progress, false, progressPaint);
		//draw dot
		canvas.drawCircle((float)(boundsRect.centerX() + radius*Math.cos(Math.toRadians(360*progress + startAngle))), (float)(boundsRect.centerY() + radius*Math.sin(Math.toRadians(360*progress + startAngle))), dotRadius, dotPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	public void setProgress(float progress){
		this.progress = progress;
		if(this.progress < 0){
			this.progress = 0;
		}
		if(this.progress > 1){
			this.progress = 1;
		}
		invalidate();
	}
	
	/**
	 * Copies the current colour and width fields into the paints; later changes to those fields
	 * take effect only if this runs again.
	 */
	public void initPaints(){
		dotPaint.setStyle(Style.FILL);
		dotPaint.setAntiAlias(true);
		dotPaint.setColor(dotColor);
		
		trackPaint.setStyle(Style.STROKE);
		trackPaint.setAntiAlias(true);
		trackPaint.setColor(trackColor);
		trackPaint.setStrokeWidth(trackStrokeWidth);
		
		progressPaint.setStyle(Style.STROKE);
		progressPaint.setAntiAlias(true);
		progressPaint.setColor(progressColor);
		progressPaint.setStrokeWidth(progressStrokeWidth);
	}
}
