/*
 * TextView that draws up to four coloured lines along its edges under its text, each side enabled
 * by one bit of a flag mask. Colours, width, mask and visibility are read once in the two-argument
 * constructor; setShowBorder switches all borders on or off and requests a redraw.
 */
package com.dalvotix.songengine.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.dalvotix.StyleableRes.StyleableAttrs;

public class BorderTextView extends AppCompatTextView {
	//带边框的文本框

	private int leftColor;
	private int rightColor;
	private int topColor;
	private int bottomColor;
	private float borderWidth;
	private int borderFlags;
	private boolean showBorder = true;

	/**
	 * Reads no attributes, so the mask stays 0 and no border is drawn even though showBorder is
	 * true.
	 */
	public BorderTextView(Context context) {
		super(context);
	}

	public BorderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
		
	}
	
	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.BorderTextView);
		leftColor = typedArray.getColor(3, 0xffffffff);
		rightColor = typedArray.getColor(4, 0xffffffff);
		topColor = typedArray.getColor(6, 0xffffffff);
		bottomColor = typedArray.getColor(2, 0xffffffff);
		borderWidth = typedArray.getDimension(1, 1.0f);
		// Default 0xf sets all four bits: 0x1 left, 0x2 top, 0x4 right, 0x8 bottom; 0x5, for
		// example, gives left and right only.
		borderFlags = typedArray.getInt(0, 0xf);
		showBorder = typedArray.getBoolean(5, true);
		typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(showBorder){
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(borderWidth);
			
			if((borderFlags & 0x01) == 0x01){
				//左边框
				paint.setColor(leftColor);
				// The lines lie on the view's edges, and a stroke is centred on its line, so about
				// half of borderWidth falls outside the view's bounds.
				canvas.drawLine(0, 0, 0, getHeight(), paint);
			}
			if((borderFlags & 0x02) == 0x02) {
				//上边框
				paint.setColor(topColor);
				canvas.drawLine(0, 0, getWidth(), 0, paint);
			}
			if((borderFlags & 0x04) == 0x04) {
				paint.setColor(rightColor);
				canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), paint);
			}
			if((borderFlags & 0x08) == 0x08) {
				paint.setColor(bottomColor);
				canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);
			}
			
		}
		
		// Called after the borders so the text is painted over them.
		super.onDraw(canvas);
	}

	public void setShowBorder(boolean showBorder) {
		this.showBorder = showBorder;
		invalidate();
	}
}
