/*
 * Adds a 17 dp gap to the right of every item except the last one in the adapter, so nothing
 * trails the final item.
 */
package com.dalvotix.ui.common;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvotix.utils.DensityUtils;

public class RightSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public RightSpacingDecoration(Context context) {
        spacing = DensityUtils.dpToPx(context, 17.0F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);

        RecyclerView.Adapter adapter = parent.getAdapter();

        // Compared with the adapter's full count, not the visible children, so only the true last
        // item gets 0.
        if(adapter.getItemCount() - 1 == pos)
            outRect.right = 0;
        else outRect.right = spacing;
    }
}
