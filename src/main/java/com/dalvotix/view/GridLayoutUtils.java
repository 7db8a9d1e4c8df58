/*
 * Helpers that make some items span the full width. attachGridSpanSizeLookup replaces a
 * GridLayoutManager's span lookup with one that asks a GridSpanSizeLookup and passes it the
 * previous lookup as a fallback. setFullSpan does the same job for items in a
 * StaggeredGridLayoutManager.
 */
package com.dalvotix.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

public
class GridLayoutUtils {
    public static void attachGridSpanSizeLookup(RecyclerView.Adapter adapter, RecyclerView recyclerView, final GridSpanSizeLookup lookup) {
        // The adapter's own attach runs first, so any lookup it installs is the one captured and
        // wrapped below.
        adapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // With any other layout manager, nothing beyond the adapter's attach happens.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // Captured before it is replaced, so the new callback can delegate to the old lookup.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return lookup.getSpanSize(
                            gridLayoutManager,
                            spanSizeLookup,
                            position);
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    /**
     * Only StaggeredGridLayoutManager.LayoutParams params are changed. Any other layout params are left as
     * they are.
     */
    public static void setFullSpan(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) lp;
            sglp.setFullSpan(true);
        }
    }

    public interface GridSpanSizeLookup {
        int getSpanSize(GridLayoutManager gridLayoutManager,
                        GridLayoutManager.SpanSizeLookup spanSizeLookup, int position);
    }
}
