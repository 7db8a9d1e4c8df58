/*
 * Measures a grid by asking the recycler for each item view, measuring it and summing the sizes,
 * so a RecyclerView can wrap its content. onMeasure runs the loop and calls measureChild for each
 * position. measureChild writes width and height, margins included, into the shared childSize
 * array. The totals replace any dimension whose spec is not EXACTLY, and are then stored in the
 * fields and reported through setMeasuredDimension.
 */
package com.dalvotix.ui.common;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grid layout manager that sizes itself to its content when the measure specs are not exact.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

	private int measuredWidth = 0;
	private int measuredHeight = 0;
	/**
	 * Scratch array reused for every item: index 0 is width and index 1 is height, both with
	 * margins. If measuring a position fails, the array keeps the previous item's values, and that
	 * position adds those instead.
	 */
	private int[] childSize = new int[2];

	public void setMeasuredHeight(int measuredHeight) {
		this.measuredHeight = measuredHeight;
	}

	public void setMeasuredWidth(int measuredWidth) {
		this.measuredWidth = measuredWidth;
	}

	public FullyGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
		super(context, spanCount, orientation, reverseLayout);
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		int widthMode = View.MeasureSpec.getMode(widthSpec);
		int heightMode = View.MeasureSpec.getMode(heightSpec);
		int widthSize = View.MeasureSpec.getSize(widthSpec);
		int heightSize = View.MeasureSpec.getSize(heightSpec);

		int childCount = getItemCount();
		int spanCount = getSpanCount();
		int childAddedWidth = 0;
		int childAddedHeight = 0;

		for (int i = 0; i < childCount; i++) {

			measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSize);

			// Only the first item of each row or column adds to the size along the scrolling axis
			if (getOrientation() == HORIZONTAL) {
				if (i % spanCount == 0) {
					childAddedWidth += childSize[0];
				}
				if (i == 0) {
					childAddedHeight = childSize[1];
				}
			} else {
				// Example: vertical, span 3, seven items each 100 tall. Only i = 0, 3 and 6 add,
				// giving 300 for three rows. A taller item elsewhere in a row is not counted.
				if (i % spanCount == 0) {
					childAddedHeight += childSize[1];
				}
				if (i == 0) {
					childAddedWidth = childSize[0];
				}
			}
		}

		// Exact specs keep the parent's size. AT_MOST and UNSPECIFIED both take the summed content
		// size, even when it is larger than an AT_MOST limit.
		if(widthMode != View.MeasureSpec.EXACTLY) {
			widthSize = childAddedWidth;
		}

		if(heightMode != View.MeasureSpec.EXACTLY) {
			heightSize = childAddedHeight;
		}
		setMeasuredHeight(heightSize);
		setMeasuredWidth(widthSize);
		setMeasuredDimension(widthSize, heightSize);
	}

	private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
		if(position < getItemCount()) {
			// Any exception from fetching or measuring the view is printed and swallowed, and
			// measuredDimension is left unchanged.
			try {
				View view = recycler.getViewForPosition(position);

				if(view != null) {
					RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();

					int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
							getPaddingLeft() + getPaddingRight(), layoutParams.width);
					int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
							getPaddingTop() + getPaddingBottom(), layoutParams.height);

					view.measure(childWidthSpec, childHeightSpec);
					measuredDimension[0] = view.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
					measuredDimension[1] = view.getMeasuredHeight() + layoutParams.bottomMargin + layoutParams.topMargin;
					// The measured view goes back to the recycler so layout can reuse it.
					recycler.recycleView(view);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
