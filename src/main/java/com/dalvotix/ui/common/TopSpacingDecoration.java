/*
 * Puts a 10 dp gap above every item except the one at adapter position 0, so the list starts flush
 * with its top.
 */
package com.dalvotix.ui.common;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvotix.utils.DensityUtils;

public class TopSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public TopSpacingDecoration(Context context) {
        spacing = DensityUtils.dpToPx(context, 10.0F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);

        if(pos != 0)
            outRect.top = spacing;
    }
}
