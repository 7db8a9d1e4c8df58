/*
 * Shows a list of nationalities one third of the screen wide, which slides down from above its
 * final place. setList fills the list. A click marks the item selected in NationalityAdapter and
 * then passes it to the OnSelectedListener. show and hide each build a translationY animator whose
 * listener moves status between CREATE, SHOW and HIDE. hide only acts while status is SHOW and the
 * view is visible, and it moves the view up without changing its visibility. Call setColumns
 * before setLocation, because the left margin depends on the column width.
 */
package com.dalvotix.view.DropDownView;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.Nationalitie;
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉列表视图
 */
public class DropDownView extends LinearLayout {
	/**
	 * CREATE means neither shown nor hiding. It is the state after a hide ends or after either
	 * animation is cancelled, and also before the first show, when status is still null.
	 */
	public enum Status{
		CREATE, SHOW, HIDE;
	}
	
	private NationalityAdapter adapter;
	private ListView listView;
	private RelativeLayout mainLayout;
	private View rootView;
	private Status status;
	private int screenWidth;
	/**
	 * Divisor in setLocation, so it must stay above zero. setColumns(0) would make setLocation
	 * throw ArithmeticException.
	 */
	private int columns = 1;
	private int dropWidth;//下拉框的宽度
	private int itemHeight;//每个Item的高度
	private int topMargin;
	private OnSelectedListener onSelectedListener;

    public DropDownView(Context context) {
        this(context, null);
    }

    public DropDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropDownView(Context context, AttributeSet attrs,int defStyleAttr){
		super(context, attrs, defStyleAttr);
		rootView = LayoutInflater.from(context).inflate(R.layout.dropdownview, this);
		mainLayout = (RelativeLayout) rootView.findViewById(R.id.id_main);
		listView = (ListView) rootView.findViewById(R.id.id_listView);
		//计算长度
		topMargin = DensityUtils.dp2px(context, 10.0F);
		itemHeight =  DensityUtils.dp2px(context, 45.0F);
		screenWidth = ScreenUtil.getScreenWidth(context);
		// A 1080px screen gives a 360px drop-down, whatever the column count.
		dropWidth = screenWidth/3;
		LayoutParams params = (LayoutParams) mainLayout.getLayoutParams();
		params.width = dropWidth;
		mainLayout.setLayoutParams(params);
		//设置数据
		adapter = new NationalityAdapter(getContext(),new ArrayList<Nationalitie>());
		adapter.setOnItemClickListener(new NationalityAdapter.OnNationalityClickListener() {

			@Override
			public void onCountryClick(Nationalitie country) {
				// The adapter is updated first, so the listener already sees the new selection
				// through getSelectedCountry.
				adapter.setSelected(country);
				if(onSelectedListener != null){
					onSelectedListener.onSelected(country);
				}
			}
		});
		listView.setAdapter(adapter);
		//动画
		showAnimator = new AnimatorSet();//出现
		hideAnimator = new AnimatorSet();//隐藏
		//默认状态为不显示
		setVisibility(View.GONE);
	}
    
    public void setSelectedCountry(Nationalitie country){
    	adapter.setSelected(country);
    }
    
    public Nationalitie getSelectedCountry(){
    	return adapter.getSelected();
    }
	/**
	 * 设置国家列表
	 */
	public void setList(List<Nationalitie> countrys){
		if(adapter != null){
			adapter.setItems(countrys);
		}
	}
	/**
	 * 显示列数<br/>
	 * 主要是为了确定，控件应该显示在哪一列
	 */
	public void setColumns(int columns){
		this.columns = columns;
	}
	
	/**
	 * 设置位置
	 */
	public void setLocation(int column){
		LayoutParams params = (LayoutParams) mainLayout.getLayoutParams();
		int columnWidth = screenWidth/columns;
		// column counts from 0. With 1080px and 2 columns, a column is 540px and the drop is
		// 360px, so column 1 gives 540 + (540-360)/2 = 630px.
		int leftMargin = (columnWidth*column) + (columnWidth-dropWidth)/2;
		// Only the left margin is set. Top, right and bottom are reset to 0.
		params.setMargins(leftMargin, 0, 0, 0);
		mainLayout.setLayoutParams(params);
	}
	
	//动画集合
	AnimatorSet showAnimator;
	AnimatorSet hideAnimator;
	
	public void show(){
		// Visibility is set before the status check, so a view already in SHOW is still made
		// visible.
		setVisibility(View.VISIBLE);
		if(status != Status.SHOW){
			startShowAnimation();
		}
	}
	
	public void hide() {
		// Does nothing unless the last show animation has started. A second hide during HIDE is
		// also ignored.
		if (isShowing() && getVisibility() == View.VISIBLE) {
			startHideAnimation();
		}
	}
	
	public boolean isShowing(){
		return this.status == Status.SHOW;
	}
	
	/**
	 * 获取显示内容高度
	 */
	private int getContentHeight() {
		// Height the list slides through, in pixels: topMargin plus one itemHeight per item plus
		// 10 raw px. At density 3 with 3 items that is 30 + 3*135 + 10 = 445. A null list gives
		// only topMargin.
		return topMargin + (adapter.getItems() != null ? adapter.getItems().size()*itemHeight + 10 : 0);	}

	/**
	 * 启动显示动画
	 */
	private void startShowAnimation() {
		// Slides from one content height above its place down to 0. Items added later do not
		// change an animation that is already built.
		ObjectAnimator slideIn = ObjectAnimator.ofFloat(this, "translationY",
				new float[] { -getContentHeight(), 0f });
		this.showAnimator = new AnimatorSet();
		this.showAnimator.play(slideIn);
		// A 1 ms duration, so the move is effectively instant.
		this.showAnimator.setDuration(1);
		this.showAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				// SHOW is set as soon as the animation starts, so a repeated show() during it will
				// not restart it.
				status = Status.SHOW;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				status = Status.SHOW;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				status = Status.SHOW;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				// A cancelled show returns to CREATE, so the next show() animates again.
				status = Status.CREATE;
			}
		});
		this.showAnimator.start();
	}
	
	/**
	 * 启动隐藏动画
	 */
	private void startHideAnimation() {
		ObjectAnimator slideOut = ObjectAnimator.ofFloat(this, "translationY",
				new float[] { 0f, -getContentHeight() });
		this.hideAnimator = new AnimatorSet();
		this.hideAnimator.play(slideOut);
		this.hideAnimator.setDuration(1);
		this.hideAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				status = Status.HIDE;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				status = Status.HIDE;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Ending in CREATE makes isShowing() false, so the next show() slides in again.
				status = Status.CREATE;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				status = Status.CREATE;
			}
		});
		this.hideAnimator.start();
	}
    
    public interface OnSelectedListener{
    	public void onSelected(Nationalitie country);
    }
    
    public void setOnSelectedListener(OnSelectedListener listener){
    	this.onSelectedListener = listener;
    }
}
