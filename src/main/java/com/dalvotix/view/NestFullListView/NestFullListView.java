package com.dalvotix.view.NestFullListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical list that lays out every row at once, so it can sit inside a scrolling parent.
 * refresh() rebuilds the rows from the adapter's data.
 */
public class NestFullListView extends LinearLayout {

    private NestFullListAdapter adapter;

    public NestFullListView(Context context) {
        this(context, null);
    }

    public NestFullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(NestFullListAdapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    @SuppressWarnings("unchecked")
    public void refresh() {
        removeAllViews();
        if (adapter == null || adapter.getData() == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getData().size(); i++) {
            View row = inflater.inflate(adapter.getItemLayoutId(), this, false);
            adapter.convert(i, adapter.getData().get(i), new NestViewHolder(row));
            addView(row);
        }
    }
}
