package com.dalvotix.view.NestFullListView;

import java.util.List;

/**
 * Rows of one layout for a NestFullListView; convert binds one item into its row.
 */
public abstract class NestFullListAdapter<T> {

    private final int itemLayoutId;
    private List<T> data;

    public NestFullListAdapter(int itemLayoutId, List<T> data) {
        this.itemLayoutId = itemLayoutId;
        this.data = data;
    }

    public abstract void convert(int position, T item, NestViewHolder holder);

    public int getItemLayoutId() {
        return itemLayoutId;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
