/*
 * Draws one line of lyric text centred in a fixed-size area and colours the part already sung in a
 * highlight colour, with the sung fraction given by postIndex from 0 to 1. The view size and text
 * size are ratios multiplied by ScreenUtils.getScreenScale, computed once in the constructor, and
 * onMeasure reports that size whatever the parent's constraints. Each draw works in an offscreen
 * layer in three steps: clear the layer, draw the text in the normal or disabled style, then fill
 * a rectangle in SRC_IN mode so the highlight lands only on text pixels.
 */
package com.dalvotix.songengine.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalvotix.StyleableRes.StyleableAttrs;
import com.dalvotix.songengine.utils.ScreenUtils;

public class LyricTextView extends View {
	private static final String TAG = "LyricTextView";
	private Paint paint;// 画笔
	private String lyricText = "";// 歌词数据
	private float postIndex = 0;// 播放位置，取值0-1

	private float textWidth;// 盛放歌词文字的矩形框的的宽度,用于画歌词时计算居中绘制位置
	private float textSizeRatio = 0.06f;// 歌词文字占屏幕宽比例
	private int enabledColor = Color.CYAN;
	private int highlightColor = Color.RED;
	private int disabledColor = Color.GRAY;// 演唱过程中非演唱文字颜色

	private float viewWidthRatio = 0.9f;
	private float viewHeightRatio = 0.1f;

	private int viewWidth = 10;
	private int viewHeight = 10;

	private float normalTextSize = 10;// 绘制文字大小,歌词可用时sizeRatio * screenWidth
	private float textX = 0;// 文字起始绘制点的坐标
	private float textY = 0;// 文字起始绘制点的坐标
	private boolean disabled = true;// 默认歌词不可用

	private float disabledTextSize = 9;// 歌词不可用时默认文字大小
	
	private PorterDuffXfermode srcInMode;//绘制矩形
	private PorterDuffXfermode clearMode;// 用作清空画布
	private RectF clipRect;// 绘制播放状态的剪切矩形
	private RectF lyricRect;// 盛放歌词的画布所占矩形
	
	public LyricTextView(Context context) {
		this(context, null);
	}

	public LyricTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LyricTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.LyricTextView, defStyleAttr, 0);
		lyricText = typedArray.getString(5);
		if(lyricText == null){
			lyricText = "";
		}
		postIndex = typedArray.getFloat(3, 0f);
		textSizeRatio = typedArray.getFloat(6, 0.06f);
		viewWidthRatio = typedArray.getFloat(7, 0.9f);
		viewHeightRatio = typedArray.getFloat(2, 0.1f);
		enabledColor = typedArray.getColor(0, Color.CYAN);
		highlightColor = typedArray.getColor(4, Color.RED);
		disabledColor = typedArray.getColor(1, Color.GRAY);
		typedArray.recycle();

		computeSizes();
		initPaints();
	}
	
	private void computeSizes() {
		// If getScreenScale returns 1080, the defaults give a 972 by 108 pixel view, a 64.8-pixel
		// text size and a 51.84-pixel disabled size.
		viewWidth = (int) (viewWidthRatio * ScreenUtils.getScreenScale(getContext()));
		viewHeight = (int) (viewHeightRatio * ScreenUtils.getScreenScale(getContext()));
		normalTextSize = textSizeRatio * ScreenUtils.getScreenScale(getContext());
		disabledTextSize = normalTextSize * 0.8f;
	}

	private void initPaints() {
		//初始化相关对象
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
		clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		clipRect = new RectF();
		lyricRect = new RectF(0, 0, viewWidth, viewHeight);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fixed size from computeSizes; the measure specs are not consulted.
		setMeasuredDimension(viewWidth, viewHeight);
	}
	
	private void computeTextPosition(){
		//compute x, y position
		FontMetrics fm = paint.getFontMetrics();
		// In font metrics top is negative and bottom positive, so subtracting both from the rect's
		// top plus bottom and halving places the baseline with the text's extent balanced around
		// the middle.
		textY = (lyricRect.bottom + lyricRect.top - fm.bottom - fm.top) / 2f;
		textWidth = paint.measureText(lyricText);
		// Centred horizontally; text wider than the view gives a negative textX and is cut off on
		// both sides.
		textX = lyricRect.centerX() - textWidth/2f;
	}
	
	private void applyTextPaint(){
		paint.setColor(disabled ? disabledColor : enabledColor);
		paint.setTextSize(disabled ? disabledTextSize : normalTextSize);
		paint.setStyle(Style.FILL_AND_STROKE);
		// Resets the Xfermode left over from the previous draw's highlight so the text itself is
		// drawn normally.
		paint.setXfermode(null);
		paint.setTextAlign(Align.LEFT);
	}
	
	private void applyHighlightPaint(){
		paint.setXfermode(srcInMode);
		paint.setColor(highlightColor);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A separate layer keeps CLEAR and SRC_IN from acting on the pixels of whatever lies
		// beneath this view.
		int layer = canvas.saveLayer(lyricRect, null, Canvas.ALL_SAVE_FLAG);
		paint.setXfermode(clearMode);// clear canvas
		// Clears the layer so the previous frame's text and highlight do not remain.
		canvas.drawPaint(paint);
		
		applyTextPaint();
		computeTextPosition();
		canvas.drawText(lyricText, textX, textY, paint);// draw text
		
		applyHighlightPaint();
		// With a 400-pixel text and postIndex 0.5, the rectangle covers the first 200 pixels of
		// the text's width, starting at textX.
		clipRect.set(textX, 0, textX + textWidth * postIndex, viewHeight);
		canvas.drawRect(clipRect, paint);// change playing position
		canvas.restoreToCount(layer);
	}

	/**
	 * Takes effect at the next draw; this method does not request one.
	 */
	public void setDisable(boolean disabled) {
		this.disabled = disabled;
	}

	/**
	 * Values are clamped to 0..1 and, as with setDisable, show up only at the next draw.
	 */
	public void setPostIndex(float index) {
		if (index < 0) {
			postIndex = 0f;
		} else if(index > 1){
			postIndex = 1;
		} else {
			postIndex = index;
		}
	}
	
	public void setLyricText(String text){
		lyricText = text;
		invalidate();
	}
}
