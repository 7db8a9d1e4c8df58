/*
 * Wraps another RecyclerView adapter, placing header views before its items and footer views after
 * them, and maps each outer position to a header, a wrapped item or a footer. Header and footer
 * views are stored in sparse arrays keyed by their view type. onCreateViewHolder recognises them
 * by type and wraps the stored view in a CommonViewHolder. All other types, and all binding, go to
 * the wrapped adapter with the header count subtracted from the position. When the adapter is
 * attached to a RecyclerView, it installs a span lookup that stretches header and footer rows
 * across a grid.
 */
package com.dalvotix.view;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a RecyclerView adapter and adds header and footer views around its items.
 */
public class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();

    private RecyclerView.Adapter wrappedAdapter;

    public HeaderFooterAdapter(RecyclerView.Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (headerViews.get(viewType) != null) {
            return CommonViewHolder.create(parent.getContext(), headerViews.get(viewType));
        }
        if (footerViews.get(viewType) != null) {
            return CommonViewHolder.create(parent.getContext(), footerViews.get(viewType));
        }
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // headerViews.keyAt(position) works because a header position is also that header's
            // index in the array, which is ordered by key.
            return headerViews.keyAt(position);
        }
        if (isFooterPosition(position)) {
            // The footer index is the position minus the headers and the wrapped items. With 2
            // headers and 5 items, position 7 maps to footer index 0.
            return footerViews.keyAt(position - getHeaderCount() - getWrappedCount());
        }
        return wrappedAdapter.getItemViewType(position - getHeaderCount());
    }

    private int getWrappedCount() {
        return wrappedAdapter.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            return;
        }
        if (isFooterPosition(position)) {
            return;
        }
        wrappedAdapter.onBindViewHolder(holder, position - getHeaderCount());
    }

    @Override
    public int getItemCount() {
        // An empty wrapped adapter hides the headers and footers too, so the list shows no rows at
        // all.
        return getWrappedCount() == 0
                ? 0
                : getHeaderCount() + getFooterCount() + getWrappedCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        GridLayoutUtils.attachGridSpanSizeLookup(wrappedAdapter, recyclerView, new GridLayoutUtils.GridSpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup originLookup, int position) {
                // Header and footer rows take layoutManager.getSpanCount(). Other rows use the original
                // lookup, or 1 when there is none.
                int viewType = getItemViewType(position);
                if (headerViews.get(viewType) != null) {
                    return layoutManager.getSpanCount();
                }
                if (footerViews.get(viewType) != null) {
                    return layoutManager.getSpanCount();
                }
                if (originLookup != null) {
                    return originLookup.getSpanSize(position);
                }
                return 1;
            }
        });
    }

    //与attachGridSpanSize联合使用
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        wrappedAdapter.onViewAttachedToWindow(holder);
        // Uses the layout position, so the header and footer checks apply the same offsets as
        // getItemViewType.
        int position = holder.getLayoutPosition();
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
        // Footer view types count up from 200000 in the order footers are added: the first gets
        // 200000, the second 200001.
        footerViews.put(footerViews.size() + 200000, footer);
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

}
