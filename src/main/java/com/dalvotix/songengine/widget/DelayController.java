/*
 * Groups a minus button, a plus button and a DelayProgress slider inflated from one layout. Every
 * method delegates: button listeners go straight to the image views, and progress reads, writes
 * and change listeners go to the slider. The buttons hold no step logic of their own, so a
 * caller's click listeners must compute and set the new progress themselves.
 */
package com.dalvotix.songengine.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.karaoke.boomsing.R;

public class DelayController extends ConstraintLayout {
	private ImageView minusButton;
	private ImageView addButton;
	private DelayProgress delayProgress;
	
	public DelayController(Context context) {
		this(context, null);
	}
	
	public DelayController(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public DelayController(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		// Inflating into this attaches the layout's children, so the lookups below search those
		// views.
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.song_delay_controller, this);
		minusButton = (ImageView) rootView.findViewById(R.id.minus_deley);
		addButton = (ImageView) rootView.findViewById(R.id.add_delay);
		delayProgress = (DelayProgress) rootView.findViewById(R.id.delayProgress);
	}
	
	public void setProgress(float progress){
		delayProgress.setProgress(progress);
	}
	
	public void setMinusClickListener(OnClickListener listener){
		minusButton.setOnClickListener(listener);
	}
	
	public void setAddClickListener(OnClickListener listener) {
		addButton.setOnClickListener(listener);
	}
	
	public float getProgress(){
		return delayProgress.getProgress();
	}
	
	public void setOnProgressChangeListener(DelayProgress.ProgressChangeListener listener){
		delayProgress.setOnProgressChangeListener(listener);
	}
}
