/*
 * Adds item click handling to a RecyclerView by installing shared click listeners on each child
 * view as it attaches, then turning the clicked view back into its adapter position. One instance
 * is kept per RecyclerView in a view tag, so attach returns the existing helper instead of
 * registering a second attach listener. Callers set an OnItemClickListener, which receives the
 * RecyclerView, the position and the clicked view.
 */
package com.dalvotix.songengine;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.karaoke.boomsing.R;

public class ItemClickSupport {
    private final RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    private View.OnClickListener itemClickAdapterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while an adapter
                // update is pending, and that value is passed on unchanged.
                itemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private View.OnLongClickListener itemLongClickAdapterListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // The listener's return value tells the framework whether the long click was
                // consumed; with no listener, false lets it fall through.
                return itemLongClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), v);
            }
            return false;
        }
    };

    private RecyclerView.OnChildAttachStateChangeListener attachStateListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Listeners are installed only as children attach, so a child that attached while no
            // listener was set gets the handler only when it attaches again.
            if (itemClickListener != null) {
                view.setOnClickListener(itemClickAdapterListener);
            }
            if (itemLongClickListener != null) {
                view.setOnLongClickListener(itemLongClickAdapterListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(attachStateListener);
    }

    public static ItemClickSupport attach(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        // Setting null stops delivery in the shared click listener, though views that already have
        // it keep it installed.
        itemClickListener = listener;
        return this;
    }


    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, int position, View v);
    }
}
