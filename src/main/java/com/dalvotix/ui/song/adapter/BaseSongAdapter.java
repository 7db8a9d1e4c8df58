/*
 * Base for selectable list adapters whose rows come from the subclass's loadItems. refresh
 * replaces the item list without notifying observers, so callers must trigger a redraw themselves.
 * getItemCount reports 0 when the list is null or empty.
 */
package com.dalvotix.ui.song.adapter;

import android.content.Context;

import com.midenix.songengine.utils.ValidationUtils;
import com.dalvotix.ui.user.adapter.SelectableAdapter;

import java.util.List;

public abstract class BaseSongAdapter<Model, Holder extends SelectableAdapter.SelectHolder, L extends SelectableAdapter.SelectionListener<Model>> extends SelectableAdapter<Model, Holder, L> {
    protected Context context;

    public BaseSongAdapter(final Context context) {
        this.context = context;
    }

    public Model getItem(final int pos) {
        return items.get(pos);
    }

    @Override
    public int getItemCount() {
        return ValidationUtils.isNonEmptyCollection(items) ? items.size() : 0;
    }

    public void refresh() {
        items = loadItems();
    }

    public abstract List<Model> loadItems();
}
