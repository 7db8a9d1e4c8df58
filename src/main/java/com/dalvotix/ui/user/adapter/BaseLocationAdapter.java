/*
 * Shows a flat list of location models in rows inflated from item_view_location, with subclasses
 * supplying each row's label and extra details. bindHolder reads the model at the position, asks
 * getLabel for the text and bindDetails for the rest, passing whether that model is the one held
 * in selected, then sets the row's connector lines by position. A tap stores the tapped model as
 * selected and forwards it to the listener; the tap itself triggers no rebind.
 */
package com.dalvotix.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.karaoke.boomsing.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLocationAdapter<Model> extends RecyclerView.Adapter {
    protected Context context;
    /**
     * Starts empty so getItemCount returns 0 before setItems is called.
     */
    private List<Model> items = new ArrayList<>();
    /**
     * Compared with == in bindHolder, so only the same instance that is in the list counts as
     * selected, not an equal copy.
     */
    private Model selected;
    private ItemClickListener<Model> listener;

    BaseLocationAdapter(Context context) {
        this.context = context;
    }

    public void setListener(ItemClickListener<Model> listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // createHolder returns a LocationHolder, so this cast matches every holder the adapter
        // creates.
        bindHolder((LocationHolder) holder, position);
    }

    public LocationHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
            .from(context)
            .inflate(R.layout.item_view_location, parent, false);
        return new LocationHolder(view);
    }

    public void bindHolder(LocationHolder holder, int position) {
        final Model item = items.get(position);
        holder.nameView.setText(getLabel(item));
        bindDetails(holder, item, (item == selected));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the listener runs, so a listener calling getSelected already
                // sees the tapped item.
                selected = item;
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });

        // Top line only on the first row, bottom line only on the last, short line on every row
        // but the last; with 3 items row 0 shows top and short, row 1 only short, row 2 only
        // bottom, and a single item shows top and bottom.
        holder.topLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.bottomLine.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);
        holder.shortLine.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the caller's list itself, so later changes to it appear only after another notify.
     */
    public void setItems(List<Model> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Does not notify; rows already bound keep their old state until they are rebound.
     */
    public void setSelected(Model selected) {
        this.selected = selected;
    }

    public Model getSelected() {
        return selected;
    }

    protected abstract String getLabel(Model item);
    protected abstract void bindDetails(LocationHolder holder, Model item, boolean selected);

    class LocationHolder extends RecyclerView.ViewHolder {
        private View topLine;
        private View bottomLine;
        private View shortLine;
        protected TextView nameView;
        protected ImageView checkView;
        protected View subBox;
        protected TextView subNameView;

        public LocationHolder(View itemView) {
            super(itemView);
            topLine = itemView.findViewById(R.id.line_top);
            bottomLine = itemView.findViewById(R.id.line_bottom);
            shortLine = itemView.findViewById(R.id.line_short);
            nameView = (TextView) itemView.findViewById(R.id.name);
            checkView = (ImageView) itemView.findViewById(R.id.check);
            subBox = itemView.findViewById(R.id.sub_box);
            subNameView = (TextView) itemView.findViewById(R.id.sub_name);
        }
    }

    public interface ItemClickListener<Model> {
        void onItemClick(Model model);
    }
}
