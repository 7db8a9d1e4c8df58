/*
 * Wraps another RecyclerView adapter and adds at most one header and one footer row around its
 * items. Positions and view types are passed to the inner adapter with the header offset removed.
 * Header and footer use the reserved view types 100000 and 200000, get no binding, and take a full
 * row in grid and staggered layouts. The footer is a centred LinearLayout created on the first
 * setRefreshFooter call, which holds a refresh-layout bottom view.
 */
package com.dalvotix.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalvotix.utils.DensityUtils;
import com.dalvotix.utils.ScreenUtil;

public
class HeaderFooterWrapperAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private final RecyclerView.Adapter innerAdapter;
    private Context context;
    private int screenWidth;
    private int footerHeight;

    public HeaderFooterWrapperAdapter(RecyclerView.Adapter adapter, Context context) {
        this.context = context;
        this.innerAdapter = adapter;
        screenWidth = ScreenUtil.getScreenWidth(context);
        footerHeight = DensityUtils.dp2px(context, 50.0F);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inner adapter must not use 100000 or 200000 as view types, or its rows would get the
        // header or footer layout.
        if (headerLayout != null && viewType == 100000) {
            return CommonViewHolder.create(parent.getContext(), headerLayout);
        }
        if (footerLayout != null && viewType == 200000) {
            return CommonViewHolder.create(parent.getContext(), footerLayout);
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return 100000;
        }
        if (isFooter(position)) {
            return 200000;
        }
        // With a header present, wrapper position 3 maps to inner position 2.
        return innerAdapter.getItemViewType(position - getHeaderCount());
    }

    private int getInnerItemCount() {
        return innerAdapter.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position)) {
            // Header and footer content is set directly on their layouts, so there is nothing to
            // bind.
            return;
        }
        if (isFooter(position)) {
            return;
        }
        int adjPosition = position - getHeaderCount();
        innerAdapter.onBindViewHolder(holder, adjPosition);
    }

    @Override

    public int getItemCount() {
        // An empty inner list also hides the header and footer, so the footer only appears once
        // there are items.
        if (getInnerItemCount() == 0)
            return 0;
        // Footer set and 10 inner items gives 11 rows, with the footer at position 10.
        return getHeaderCount() + getFooterCount() + getInnerItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        // Header and footer rows take every span. Other rows use the previous lookup with the
        // wrapper position, or 1 if there is none.
        GridLayoutUtils.attachGridSpanSizeLookup(innerAdapter, recyclerView, new GridLayoutUtils.GridSpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, GridLayoutManager.SpanSizeLookup spanSizeLookup, int position) {
                int viewType = getItemViewType(position);
                if (headerLayout != null && viewType == 100000) {
                    return gridLayoutManager.getSpanCount();
                }
                if (footerLayout != null && viewType == 200000) {
                    return gridLayoutManager.getSpanCount();
                }
                if (spanSizeLookup != null) {
                    return spanSizeLookup.getSpanSize(position);
                }
                return 1;
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        innerAdapter.onViewAttachedToWindow(holder);
        // The layout position decides the row kind. Staggered header and footer rows are marked
        // full-span here, because span lookups only apply to grids.
        int position = holder.getLayoutPosition();
        if (isHeader(position) || isFooter(position)) {
            GridLayoutUtils.setFullSpan(holder);
        }
    }

    private boolean isHeader(int position) {
        return position < getHeaderCount();
    }

    private boolean isFooter(int position) {
        // Any position at or after the header plus the inner items counts as footer. With no
        // header and 10 items, position 10 is the footer.
        return position >= getHeaderCount() + getInnerItemCount();
    }

    private void ensureFooterView() {
        if (footerLayout == null) {
            footerLayout = new LinearLayout(context);
            // The footer is full width and 50dp tall, the same footerHeight passed to the footer's
            // animation.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight);
            footerLayout.setGravity(Gravity.CENTER);
            footerLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Puts the footer's view into the footer layout in place of any earlier one. A null footer
     * only hides the layout. The row still counts in getItemCount, because footerLayout stays
     * non-null.
     */
    public void setRefreshFooter(com.lcodecore.tkrefreshlayout.IBottomView footer) {
        ensureFooterView();
        if (footer != null) {
            footerLayout.removeAllViews();
            footerLayout.addView(footer.getView());
            footerLayout.setVisibility(View.VISIBLE);
            footer.startAnim(screenWidth, footerHeight);
            notifyDataSetChanged();
        } else {
            footerLayout.setVisibility(View.GONE);
            notifyDataSetChanged();
        }
    }

    public int getHeaderCount() {
        return headerLayout == null ? 0 : 1;
    }

    public int getFooterCount() {
        return footerLayout == null ? 0 : 1;
    }
}
