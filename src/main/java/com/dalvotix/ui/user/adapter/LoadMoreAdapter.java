/*
 * Base for adapters that ask for the next page as rows are bound: subclasses call checkLoadMore
 * from their bind code, and the listener fires once per trigger position until reset clears the
 * record.
 */
package com.dalvotix.ui.user.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

public abstract class LoadMoreAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected LoadMoreListener listener;

    private int threshold = 10;
    private Set<Integer> notifiedPositions = new HashSet<>();
    private boolean enabled = true;

    public void setListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    protected void checkLoadMore(int position) {
        // Fires only at the exact position threshold rows from the end, e.g. 30 items trigger at
        // position 20; once that position is recorded it stays silent until reset.
        if (enabled && position == getItemCount() - threshold && !notifiedPositions.contains(position)) {
            notifiedPositions.add(position);
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void reset() {
        notifiedPositions.clear();
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
