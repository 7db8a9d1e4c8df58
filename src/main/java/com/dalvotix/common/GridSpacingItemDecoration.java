package com.dalvotix.common;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

	private int spanCount;
	private int spacing;
	private boolean includeEdge;

	public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
		this.spanCount = spanCount;
		this.spacing = spacing;
		this.includeEdge = includeEdge;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view); // item position
		if (position == 0) {
			if (this.includeEdge) {
				outRect.left = this.spacing;
				outRect.right = this.spacing;
			} else {
				outRect.left = 0;
				outRect.right = 0;
			}
		} else {
			int column = (position - 1) % this.spanCount; // item column
			if (this.includeEdge) {
				outRect.left = this.spacing - column * this.spacing / this.spanCount; // spacing - column * ((1f / spanCount) * spacing)
				outRect.right = (column + 1) * this.spacing / this.spanCount; // (column + 1) * ((1f /    spanCount) * spacing)

				if (position < this.spanCount + 1) { // top edge
					outRect.top = this.spacing;
				}
				outRect.bottom = this.spacing; // item bottom
			} else {
				outRect.left = column * this.spacing / this.spanCount; // column * ((1f / spanCount) * spacing)
				outRect.right = this.spacing - (column + 1) * this.spacing / this.spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
				if (position >= this.spanCount + 1) {
					outRect.top = this.spacing; // item top
				}
			}
		}
	}

}
