/*
 * Shows the gifts a user can pick from, each cell with its big icon, name and worth. The adapter
 * keeps no selection of its own. A tap is passed to the GiftSelectionListener, and each bind asks
 * that listener for the selected gift and highlights the cell whose id matches. The adapter does
 * not refresh itself on a tap, so whoever changes the selection must notify it to redraw the
 * highlights.
 */
package com.dalvotix.ui.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.Gift;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.List;

public class GiftSelectAdapter extends RecyclerView.Adapter<GiftSelectAdapter.GiftViewHolder> {
    private com.bumptech.glide.RequestManager imageLoader;
    private CropCircleTransformation circleTransform;
    private GiftSelectionListener selectionListener;
    /**
     * Stays null until setGifts is called. getItemCount reports 0 in that case.
     */
    private List<Gift> gifts;

    public GiftSelectAdapter(Context context) {
        imageLoader = Glide.with(context);
        circleTransform = new CropCircleTransformation(context);
    }

    public void setGifts(List<Gift> list) {
        gifts = list;
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(GiftViewHolder holder, int position) {
        bindGiftHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return gifts != null ? gifts.size() : 0;
    }

    public GiftViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout attributes from the file are not turned
        // into layout params, and RecyclerView applies its own defaults.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_select_item, null, false);
        return new GiftViewHolder(itemView);
    }

    public void bindGiftHolder(GiftViewHolder holder, int position) {
        final Gift gift = gifts.get(position);
        imageLoader.load(gift.getIcon().getBig())
                .placeholder(R.drawable.bitmap_square)
                .into(holder.iconView);
        holder.name.setText(gift.getName());
        // Concatenating with an empty string turns the worth value into text for the label.
        holder.worthView.setText(gift.getWorth() + "");
        // The tapped gift is passed to the listener only. Any redraw of the selected background
        // has to come from the listener's side.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionListener != null) {
                    selectionListener.onGiftClick(gift);
                }
            }
        });
        // The unselected background is used when there is no listener, nothing is selected, or the
        // ids differ. Gifts are compared by id with equals, so the selected gift's id must be
        // non-null.
        if (selectionListener == null || selectionListener.getSelectedGift() == null ||
                !selectionListener.getSelectedGift().getId().equals(gift.getId())) {
            holder.itemView.setBackgroundResource(R.drawable.gift_unselect_bg);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.gift_selected_bg);
        }
    }

    public void setSelectionListener(GiftSelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * The listener owns the selection state: it receives taps and answers which gift is selected
     * during binding.
     */
    public interface GiftSelectionListener {
        void onGiftClick(Gift gift);

        Gift getSelectedGift();
    }

    public class GiftViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView iconView;
        private TextView name;
        private TextView worthView;

        public GiftViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.id_bg_iv);
            name = (TextView) itemView.findViewById(R.id.id_name_tv);
            worthView = (TextView) itemView.findViewById(R.id.id_number_tv);
        }
    }
}
