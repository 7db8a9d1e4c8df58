/*
 * Base for lists with a selection mode, keyed by the Integer id that subclasses give through
 * getId. Outside selection mode rows report clicks and long clicks to the listener; inside it each
 * row shows its select box, and a tap on the box toggles that id in selectedIds and reports the
 * new count. Switching modes only sets a flag, so rows change once they are rebound.
 * getSelectedItems, removeItem and selectAll all work from the same id set.
 */
package com.dalvotix.ui.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.karaoke.boomsing.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class SelectableAdapter<Model, Holder extends SelectableAdapter.SelectHolder, L extends SelectableAdapter.SelectionListener<Model>>
    extends RecyclerView.Adapter<Holder> {
    protected List<Model> items = new ArrayList<>();
    /**
     * Ids rather than positions, so selection survives reordering and removal of other rows; items
     * sharing an id share one state.
     */
    private Set<Integer> selectedIds = new HashSet<>();
    protected L listener;
    protected boolean selectionMode = false;

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<Model> getItems() {
        return items;
    }

    protected void bindSelection(final Holder holder, final Model item) {
        if (selectionMode) {
            holder.selectBox.setVisibility(View.VISIBLE);
            // Box state comes from the id set on every bind, so a recycled holder shows the right
            // state.
            holder.selectBox.setSelected(selectedIds.contains(getId(item)));
            holder.selectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A selected id is removed, otherwise added, and the listener gets the
                    // resulting size, e.g. going from 2 to 3.
                    if (selectedIds.contains(getId(item))) {
                        selectedIds.remove(getId(item));
                    } else {
                        selectedIds.add(getId(item));
                    }
                    holder.selectBox.setSelected(selectedIds.contains(getId(item)));
                    if (listener != null) {
                        listener.onSelectionCountChanged(selectedIds.size());
                    }
                }
            });
            // Clearing both row listeners stops handlers left by a normal-mode bind from firing on
            // a recycled row.
            holder.itemView.setOnLongClickListener(null);
            holder.itemView.setOnClickListener(null);
        } else {
            holder.selectBox.setVisibility(View.GONE);
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(item);
                    }
                    // Returning true consumes the long press so no normal click follows it.
                    return true;
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        }
    }

    public void removeItem(Model item) {
        // Drops the id first so the selection does not keep an item that is gone; does not notify.
        selectedIds.remove(getId(item));
        items.remove(item);
    }

    public Set<Integer> getSelectedIds() {
        // Returns the live set, so callers see and can change the adapter's own selection.
        return selectedIds;
    }

    public void clearSelection() {
        selectedIds.clear();
    }

    /**
     * Selecting adds every current item's id; deselecting clears the whole set, including ids no
     * longer in items.
     */
    public void selectAll(boolean select) {
        if (select) {
            for (Model item : items) {
                selectedIds.add(getId(item));
            }
        } else {
            selectedIds.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Result follows list order, not the order items were selected.
     */
    public List<Model> getSelectedItems() {
        List<Model> list = new ArrayList<>();
        for (Model model : items) {
            if (selectedIds.contains(getId(model))) {
                list.add(model);
            }
        }

        return list;
    }

    protected abstract Integer getId(Model item);

    public interface SelectionListener<Model> {
        void onSelectionCountChanged(int count);
        void onItemClick(Model item);
        void onItemLongClick(Model item);
    }

    public abstract class SelectHolder extends RecyclerView.ViewHolder {
        protected View selectBox;

        public SelectHolder(View itemView) {
            super(itemView);
            selectBox = itemView.findViewById(R.id.select);
        }
    }
}
