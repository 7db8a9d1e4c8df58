package com.dalvotix.view;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a RecyclerView adapter and adds header and footer views around its items.
 */
public class HeaderFooterAdapter<T> extends RecyclerView.a_2<RecyclerView.w> {

    /**
     * Keys are view types: the create method looks up viewType in these maps before delegating.
     * Keys must therefore never equal a view type of the wrapped adapter.
     */
    private n<View> headerViews = new n<>();
    private n<View> footerViews = new n<>();

    private RecyclerView.a_2 wrappedAdapter;

    public HeaderFooterAdapter(RecyclerView.a_2 wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }

    @Override
    public RecyclerView.w a(ViewGroup parent, int viewType) {
        if (headerViews.a(viewType) != null) {
            return CommonViewHolder.create(parent.getContext(), headerViews.a(viewType));
        }
        if (footerViews.a(viewType) != null) {
            return CommonViewHolder.create(parent.getContext(), footerViews.a(viewType));
        }
        return wrappedAdapter.a(parent, viewType);
    }

    @Override
    public int a(int position) {
        if (isHeaderPosition(position)) {
            return headerViews.d(position);
        }
        if (isFooterPosition(position)) {
            // The footer index counts from the end of the wrapped items, e.g. with 2 headers and 5
            // items, position 7 is footer index 0.
            return footerViews.d(position - getHeaderCount() - getWrappedCount());
        }
        return wrappedAdapter.a(position - getHeaderCount());
    }

    private int getWrappedCount() {
        return wrappedAdapter.a();
    }

    @Override
    public void a(RecyclerView.w holder, int position) {
        if (isHeaderPosition(position)) {
            return;
        }
        if (isFooterPosition(position)) {
            return;
        }
        // Wrapped items are shifted by the header count, so position 3 with 2 headers binds
        // wrapped item 1. Header and footer holders are never bound.
        wrappedAdapter.a(holder, position - getHeaderCount());
    }

    @Override
    public int a() {
        // With no wrapped items the count is 0, so the headers and footers disappear too.
        return getWrappedCount() == 0
                ? 0
                : getHeaderCount() + getFooterCount() + getWrappedCount();
    }

    @Override
    public void a(RecyclerView recyclerView) {
        GridLayoutUtils.attachGridSpanSizeLookup(wrappedAdapter, recyclerView, new GridLayoutUtils.GridSpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.c_2 originLookup, int position) {
                // Header and footer rows take layoutManager.c(). Other rows use the original
                // lookup, or 1 when there is none.
                int viewType = a(position);
                if (headerViews.a(viewType) != null) {
                    return layoutManager.c();
                }
                if (footerViews.a(viewType) != null) {
                    return layoutManager.c();
                }
                if (originLookup != null) {
                    return originLookup.a(position);
                }
                return 1;
            }
        });
    }

    //与attachGridSpanSize联合使用
    @Override
    public void c(RecyclerView.w holder) {
        wrappedAdapter.c(holder);
        // Position is checked as each holder attaches, so header and footer holders are marked
        // full span.
        int position = holder.e();
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            GridLayoutUtils.setFullSpan(holder);
        }
    }

    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    private boolean isFooterPosition(int position) {
        return position >= getHeaderCount() + getWrappedCount();
    }

    public void addFooterView(View footer) {
        // Each footer's key is 200000 plus the current footer count: the first gets 200000, the
        // second 200001.
        footerViews.b(footerViews.b() + 200000, footer);
    }

    public int getHeaderCount() {
        return headerViews.b();
    }

    public int getFooterCount() {
        return footerViews.b();
    }

}
