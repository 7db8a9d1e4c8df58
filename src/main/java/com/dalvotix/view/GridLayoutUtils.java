package com.dalvotix.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

public
class GridLayoutUtils {
    public static void attachGridSpanSizeLookup(RecyclerView.a_2 adapter, RecyclerView recyclerView, final GridSpanSizeLookup lookup) {
        // The RecyclerView is passed on to the given adapter before the grid lookup is replaced.
        adapter.a(recyclerView);
        RecyclerView.h manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // The current lookup is captured before it is replaced, then handed to the callback as
            // its spanSizeLookup argument.
            final GridLayoutManager.c_2 spanSizeLookup = gridLayoutManager.b();
            gridLayoutManager.a(new GridLayoutManager.c_2() {
                @Override
                public int a(int position) {
                    return lookup.getSpanSize(
                            gridLayoutManager,
                            spanSizeLookup,
                            position);
                }
            });
            gridLayoutManager.a(gridLayoutManager.c());
        }
    }

    /**
     * Only StaggeredGridLayoutManager.b_2 params are changed. Any other layout params are left as
     * they are.
     */
    public static void setFullSpan(RecyclerView.w holder) {
        ViewGroup.LayoutParams lp = holder.a.getLayoutParams();
        if (lp != null && lp instanceof StaggeredGridLayoutManager.b_2) {
            StaggeredGridLayoutManager.b_2 sglp = (StaggeredGridLayoutManager.b_2) lp;
            sglp.a(true);
        }
    }

    /**
     * Receives the grid manager, the previous lookup (which may be null) and the adapter position,
     * and returns that position's span.
     */
    public interface GridSpanSizeLookup {
        int getSpanSize(GridLayoutManager gridLayoutManager,
                        GridLayoutManager.c_2 spanSizeLookup, int position);
    }
}
