/*
 * Gives each grid item left, right and top offsets that follow the same position bands as
 * BaseRankListFragment's span lookup. Every item in a band loses the same width, inner gaps equal
 * spacing, and only position 0 gets a top offset.
 */
package com.dalvotix.ui.community;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing, firstLimit, secondLimit;

    public GridSpacingItemDecoration(int spacing, int firstLimit, int secondLimit) {
        this.spacing = spacing;
        this.firstLimit = firstLimit;
        this.secondLimit = secondLimit;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                  RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position <= firstLimit) {
            outRect.left = spacing;
            outRect.right = spacing;
            if (position == 0) {
                outRect.top = spacing;
            }
        } else if (position <= secondLimit) {
            if ((position - firstLimit) % 2 == 0) {
                outRect.right = spacing;
                outRect.left = spacing / 2;
            } else {
                outRect.left = spacing;
                outRect.right = spacing / 2;
            }

        } else {
            // In the three-column band with secondLimit 8 and spacing 30, position 9 gets 30 left
            // and 10 right, position 10 gets 20 and 20, and position 11 gets 10 left and 30 right.
            // Each item loses 40, and each inner gap is 30.
            if ((position - secondLimit) % 3 == 0) {
                outRect.right = spacing;
                outRect.left = spacing / 3;
            } else if ((position - secondLimit) % 3 == 1) {
                outRect.left = spacing;
                outRect.right = spacing / 3;
            } else {
                outRect.left = spacing * 2 / 3;
                outRect.right = spacing * 2 / 3;
            }
        }

    }
}
