/*
 * Adds the same fixed padding around every RecyclerView item on all four sides. The constructor
 * converts each fraction into pixels once, using the screen height for all four sides, and
 * getItemOffsets copies those pixel values into each item's offsets.
 */
package com.dalvotix.songengine.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvotix.songengine.utils.ScreenUtils;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int top;
    private int bottom;
    private int left;
    private int right;

    // offsets are given relative to the screen height
    public SpacingItemDecoration(Context context, float top, float right, float left, float bottom) {
        // The horizontal offsets also scale by height, not width, so 0.01 on a 1920 px tall screen
        // becomes 19 px on every side. The parameter order is top, right, left, bottom.
        float screenHeight = ScreenUtils.getScreenHeight(context);
        this.top = (int) (top * screenHeight);
        this.bottom = (int) (bottom * screenHeight);
        this.left = (int) (left * screenHeight);
        this.right = (int) (screenHeight * right);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The superclass clears the rect first, and all four sides are then overwritten, so every
        // item gets identical offsets.
        super.getItemOffsets(outRect, view, parent, state);
        outRect.top = top;
        outRect.left = left;
        outRect.right = right;
        outRect.bottom = bottom;
    }
}
