/*
 * Draws a vertical index of letters (A–Z and # by default) near the right edge. While a finger is
 * down, nearby letters swing left along a curve and grow. dispatchTouchEvent records the touch
 * point and reports a changed letter to OnTouchLetterChangedListener. onDraw gets each letter's
 * offset from getLetterOffset, which reads getCurveX; getCurveX interpolates two point tables
 * built once by initCurves. On release a Scroller drives scrollOffset through computeScroll to
 * slide the letters back, then a Handler message moves to a fading state that parks the touch
 * point far away.
 */
package com.dalvotix.view.fancyindexer.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.karaoke.boomsing.R;
import com.dalvotix.StyleableRes.StyleableAttrs;

public class FancyIndexer extends View {

	/**
	 * Defaults in pixels or plain ints; initAttributes may override each one from XML.
	 */
	float rightPadding = 30;
	int minTextSize = 24;
	int maxTextSize = 48;
	int indexHeight = 52;
	float topOffset = 20;
	/**
	 * The largest leftward swing. It also divides the text-size scaling and is the distance the
	 * release animation scrolls.
	 */
	float scrollRange = 150;
	/**
	 * Vertical reach of the bulge: letters more than this far above or below the touch point are
	 * not moved.
	 */
	float curveHeight = 240;

	/**
	 * How many samples each Bézier table holds; the tables are allocated with this size after the
	 * attributes are read.
	 */
	int pointCount = 32;
	PointF[] upperPoints;
	PointF[] lowerPoints;
	
	int normalColor = 0xFFFFFFFF;
	int hintColor = 0xFFD33E48;
	int selectedColor = getResources().getColor(R.color.orange);
	
	private String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H","I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T","U", "V", "W", "X", "Y", "Z", "#" };
	int selectedIndex = -1;
	Paint paint = new Paint();
	PointF touchPoint = new PointF();
	/**
	 * Offsets from the last live frame, kept per letter so the release animation can slide them
	 * back toward the edge.
	 */
	float[] letterOffsets = new float[letters.length];
	PointF origin = new PointF();

	Scroller scroller;
	float scrollOffset;
	boolean scrolling = false;
	boolean fading = false;
	int alpha = 255;
	private OnTouchLetterChangedListener touchListener;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				fading = true;
				scrolling = false;
				invalidate();
				return;
			}
			super.handleMessage(msg);
		}		
	};

	public FancyIndexer(Context context) {
		super(context);
		initAttributes(null, null);
	}

	public FancyIndexer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public FancyIndexer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		// The single-argument constructor passes nulls, so XML attributes are skipped and the
		// field defaults stay. The numbers are indices into StyleableAttrs.FancyIndexer.
		if (context != null && attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs,
					StyleableAttrs.FancyIndexer, 0, 0);
			rightPadding = ta.getDimension(
					10, rightPadding);
			minTextSize = ta.getInteger(
					7, minTextSize);
			maxTextSize = ta.getInteger(
					6, maxTextSize);
			indexHeight = ta.getInteger(
					9, indexHeight);
			scrollRange = ta.getDimension(
					3, scrollRange);
			curveHeight = ta.getDimension(
					5, curveHeight);
			pointCount = ta.getInteger(
					4, pointCount);
			topOffset = ta.getDimension(
					0, topOffset);
			normalColor = ta.getColor(
					1, normalColor);
			hintColor = ta.getColor(8,
					hintColor);
			selectedColor = ta.getColor(
					2, selectedColor);
			ta.recycle();
		}
		scroller = new Scroller(getContext());
		touchPoint.x = 0;
		// Starts the touch point 10 curve heights above the view, so getCurveX returns 0 for every
		// letter and nothing bulges before the first touch.
		touchPoint.y = -10 * curveHeight;
		// Must run after the attributes are read, since pointCount, curveHeight and scrollRange
		// decide the table size and shape.
		upperPoints = new PointF[pointCount];
		lowerPoints = new PointF[pointCount];
		initCurves();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (letters == null)
			return;
		
		int height = this.getHeight();
		int width = this.getWidth();
		// The height is always split into 27 rows by integer division, for example 1080 / 27 = 40.
		// A shorter letter array is centred: 21 letters start 13 − 10 = 3 rows down.
		float rowHeight = (float) ( height / 27 );
		int top = (int) (rowHeight * (13 - letters.length / 2)) ;
		int save = 0;
		
		if (alpha == 0)	return;
		paint.reset();		
		if (fading) {
			save = canvas.save();
			canvas.saveLayerAlpha(0, 0, width, height, alpha, Canvas.ALL_SAVE_FLAG);
		}
		float textSize = 0;
		int max = letters.length;
		// If rows are shorter than 1.2 × minTextSize, every letter is drawn as an empty string.
		// For example, height 540 gives rows of 20 < 28.8, and floor(540 / 28.8) = 18 < 27.
		if(rowHeight < (double)minTextSize * 1.2){
			max = (int) Math.floor(height/((double)minTextSize*1.2));
		}
		for (int i = 0; i < letters.length; i++) {
			if(max < letters.length){
				drawLetter(canvas, "",
						0, 0);
				paint.reset();
				continue;
			}
			paint.setColor(normalColor);
			paint.setAntiAlias(true);
			float x = width - rightPadding;
			float y = top + rowHeight / 2;
			textSize = getLetterTextSize(i, y);
			paint.setTextSize(textSize);
			top += rowHeight;
			// The selected letter is drawn 1.2 times larger and in selectedColor.
			if(i == selectedIndex){
				paint.setColor(selectedColor);
				paint.setTextSize((float)(textSize*1.2));
			}
			drawLetter(canvas, letters[i],
					x + getLetterOffset(i, y), y);
			paint.reset();
		}
		if (fading) {
			canvas.restoreToCount(save);
		}
	}

	/**
	 * Centres the text vertically on y, then clamps the baseline so the glyph stays between the
	 * view's top and bottom.
	 */
	private void drawLetter(Canvas canvas, String letter, float x, float y) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		float fontHeight = paint.getFontSpacing();
		float baseline = y + fontHeight / 2 - fm.descent;
		if (baseline < -fm.ascent - fm.descent) {
			baseline = -fm.ascent - fm.descent;
		}
		if (baseline > getHeight()) {
			baseline = getHeight();
		}
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(letter, x, baseline, paint);
	}

	/**
	 * Scales linearly with the offset's size. With the defaults, an offset of −75 gives (48 − 24)
	 * × 75 / 150 + 24 = 36.
	 */
	private int getLetterTextSize(int i, float y) {
		float offset = Math.abs(getLetterOffset(i, y));
		return (int) ((maxTextSize - minTextSize) * offset / scrollRange)
				+ minTextSize;
	}

	/**
	 * In live mode the offset comes from the curve, is lessened by how far the finger is right of
	 * width − rightPadding − 60, and is cached. While animating, the cached offset plus
	 * scrollOffset (0 up to scrollRange) is used. Both are clamped to at most 0, so letters never
	 * move right.
	 */
	private float getLetterOffset(int i, float y) {
		float offset = 0;		
		if (!scrolling && ! fading) {
			offset = getCurveX(y);
			float touchX = touchPoint.x;
			float validateWidth = getWidth() - rightPadding - 60;
			if(offset!=0 && touchX > validateWidth){				
				offset += (touchX - validateWidth);
			}
			offset = offset > 0 ? 0 : offset;
			letterOffsets[i] = offset;
		} else {
			offset = letterOffsets[i];
			if (offset != 0) {
				offset += scrollOffset;
				offset = offset > 0 ? 0 : offset;
			}
		}
		return offset;
	}

	/**
	 * offset is the letter's y minus the touch y. Between ±curveHeight/4 the lower table applies,
	 * peaking near −0.75 × scrollRange at 0. From −curveHeight to −curveHeight/4 the upper table
	 * applies. Below the touch, the upper table's y values are negated to mirror it, giving a
	 * symmetric bell.
	 */
	private float getCurveX(float y) {
		float x = 0;
		float offset = y - touchPoint.y;
		if (offset <= -curveHeight || offset >= curveHeight){
			return 0;
		}
		
		// Walks the upper table backward with negated y, so points past the touch reuse the same
		// shape upside down.
		if (offset > curveHeight/4) {
			for (int i = pointCount - 1; i > 0; i--) {
				if (offset == - upperPoints[i].y) {
					return upperPoints[i].x;
				} else if ((offset > - upperPoints[i].y)
						&& (offset < - upperPoints[i-1].y)) {
					x = upperPoints[i].x
							+ (upperPoints[i - 1].x - upperPoints[i].x)
							* (offset + upperPoints[i].y)
							/ (- upperPoints[i-1].y + upperPoints[i].y);
					return x;
				}
			}
			return upperPoints[0].x;
		} else if (offset < -curveHeight/4) {
			for (int i = 0; i < pointCount - 1; i++) {
				if (offset == upperPoints[i].y) {
					return upperPoints[i].x;
				} else if ((offset > upperPoints[i].y)
						&& (offset < upperPoints[i+1].y)) {
					x = upperPoints[i].x
							+ (upperPoints[i+1].x - upperPoints[i].x)
							* (offset - upperPoints[i].y)
							/ (upperPoints[i+1].y - upperPoints[i].y);
					return x;
				}
			}
			return upperPoints[pointCount - 1].x;
		} else {
			for (int i = 0; i < pointCount - 1; i++) {
				if (offset == lowerPoints[i].y) {
					return lowerPoints[i].x;
				} else if ((offset > lowerPoints[i].y)
						&& (offset < lowerPoints[i+1].y)) {
					x = lowerPoints[i].x
							+ (lowerPoints[i+1].x - lowerPoints[i].x)
							* (offset - lowerPoints[i].y)
							/ (lowerPoints[i+1].y - lowerPoints[i].y);
					return x;
				}
			}
			return lowerPoints[pointCount - 1].x;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		float y = ev.getY();
		int oldIndex = selectedIndex;
		OnTouchLetterChangedListener listener = touchListener;

		if (letters == null)
			return false;
		
		int height = getHeight();
		// Uses the same 27-row split as onDraw, so touch rows match the drawn letters.
		int rowHeight = height / 27;
		float lettersTop = (int) (rowHeight * (13 - letters.length / 2));		
		int totalHeight = (int) ( rowHeight * letters.length + lettersTop )	;
		// A touch outside the letter span starts the release animation and declines the event.
		if(y < lettersTop || y > totalHeight){
			scroller.startScroll(0, 0, (int) scrollRange, 0, 2000);
			scrolling = true;
			postInvalidate();
			return false;
		}
		// index of the touched letter
		int touchedIndex = (int) ((y - lettersTop) / rowHeight);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			int width = getWidth();
			// Accepts a press only within 2 × rightPadding of the right edge. For example, with
			// width 100 and padding 30, x < 40 is rejected.
			if(width > rightPadding && ev.getX() < width - rightPadding*2){//out of range
				return false;
			}
			// Cancels any pending fade message and running release animation, and restores full
			// opacity so the live curve is drawn.
			handler.removeMessages(1);
			scroller.abortAnimation();
			scrolling = false;
			fading = false;
			alpha = 255;
			touchPoint.x = ev.getX();
			touchPoint.y = ev.getY();
			// touchedIndex equals letters.length when y is exactly totalHeight, hence the range check. The
			// listener fires only on a change, and without a listener selectedIndex is not
			// updated.
			if (oldIndex != touchedIndex && listener != null && touchedIndex >= 0 && touchedIndex < letters.length) {
				listener.onLetterChanged(letters[touchedIndex]);
				selectedIndex = touchedIndex;
			}
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchPoint.x = ev.getX();
			touchPoint.y = ev.getY();
			// On release the scroller moves currX from 0 to scrollRange over 2000 ms;
			// computeScroll copies it into scrollOffset.
			scroller.startScroll(0, 0, (int) scrollRange, 0, 2000);
			scrolling = true;
			postInvalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			touchPoint.x = ev.getX();
			touchPoint.y = ev.getY();
			invalidate();
			if (oldIndex != touchedIndex && listener != null && touchedIndex >= 0 && touchedIndex < letters.length) {
				listener.onLetterChanged(letters[touchedIndex]);
				selectedIndex = touchedIndex;
			}
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller.computeScrollOffset()) {
			if (scrolling) {
				scrollOffset = scroller.getCurrX();
			} else if (fading) {
				alpha = 255 - scroller.getCurrX();
			}
			invalidate();
		} else if (scroller.isFinished()) {// 判断滑动是否结束
			if (scrolling) {
				handler.sendEmptyMessage(1);
			} else if (fading) {
				fading = false;
				touchPoint.x = - 10000;
				touchPoint.y = - 10000;
			}
		}
	}

	public void setOnTouchLetterChangedListener(
			OnTouchLetterChangedListener listener) {
		this.touchListener = listener;
	}

	public interface OnTouchLetterChangedListener {
		public void onLetterChanged(String s);
	}

	/**
	 * The upper table runs from (0, −h) with control (0, −h/2) to (−s/2, −h/4). The lower table
	 * runs from (−s/2, −h/4) with control (−s, 0) to (−s/2, h/4). The two meet at y = −h/4, so the
	 * curve joins without a gap.
	 */
	private void initCurves() {
		PointF beginPoint = new PointF();
		PointF endPoint = new PointF();
		PointF controlPoint = new PointF();
		beginPoint.x = 0;
		beginPoint.y = -this.curveHeight;
		controlPoint.x = 0;
		controlPoint.y = -this.curveHeight / 2;
		endPoint.x = -this.scrollRange / 2;
		endPoint.y = -this.curveHeight / 4;
		upperPoints[0] = new PointF();
		upperPoints[pointCount - 1] = new PointF();
		upperPoints[0].set(beginPoint);
		upperPoints[pointCount - 1].set(endPoint);
		for (int i = 1; i < pointCount - 1; i++) {
			upperPoints[i] = new PointF();
			upperPoints[i].x = quadraticBezier(beginPoint.x, endPoint.x,
					controlPoint.x, (float) i / pointCount);
			upperPoints[i].y = quadraticBezier(beginPoint.y, endPoint.y,
					controlPoint.y, (float) i / pointCount);
		}
		beginPoint.y = -this.curveHeight / 4;
		beginPoint.x = -this.scrollRange / 2;
		controlPoint.y = 0;
		controlPoint.x = -this.scrollRange;
		endPoint.y = this.curveHeight / 4;
		endPoint.x = -this.scrollRange / 2;
		lowerPoints[0] = new PointF();
		lowerPoints[pointCount - 1] = new PointF();
		lowerPoints[0].set(beginPoint);
		lowerPoints[pointCount - 1].set(endPoint);
		for (int i = 1; i < pointCount - 1; i++) {
			lowerPoints[i] = new PointF();
			lowerPoints[i].x = quadraticBezier(beginPoint.x, endPoint.x,
					controlPoint.x, (float) i / pointCount);
			lowerPoints[i].y = quadraticBezier(beginPoint.y, endPoint.y,
					controlPoint.y, (float) i / pointCount);
		}
	}
	
	/**
	 * No bounds check; an index outside the letters simply highlights nothing.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index ;
		invalidate();
	}
	
	/**
	 * Matches only the first character of letter, which must not be empty. Returns -1 for null or no
	 * match.
	 */
	public int indexOfLetter(String letter){
		if(letter != null){			
			// Compares only the first character as a one-character string, case-sensitively, so
			// "Apple" matches "A" and "apple" matches nothing.
			String source = "";
			source += letter.charAt(0);
			for (int i = 0; i < letters.length; i++) {
				if(source.equals(letters[i])){
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Null letters make drawing and touch handling no-ops. The offset cache is resized to match the
	 * new letters.
	 */
	public void setLetters(String[] letters){
		// Rows stay one twenty-seventh of the height whatever the array length. No redraw is
		// requested here, so the change shows at the next invalidation.
		this.letters = letters;
		if(letters != null){			
			letterOffsets = new float[letters.length];
		}else{
			letterOffsets = null;
		}
	}

	/**
	 * (1−t)²·start + 2(1−t)t·control + t²·end, with end passed before control. For the lower x at
	 * t = 0.5 with s = 150: −75·0.25 − 150·0.5 − 75·0.25 = −112.5.
	 */
	private float quadraticBezier(float start, float end, float control,
			float t) {
		return start * (1 - t) * (1 - t) + control * 2 * (1 - t) * t + end
				* t * t;
	}
}
