/*
 * Shows received gifts, each with its large icon, its name and a count written as "x" followed by
 * the number. The list is given once to the constructor, and a null list shows no rows.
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
import com.bumptech.glide.RequestManager;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.UserGift;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class UserGiftAdapter extends RecyclerView.Adapter<UserGiftAdapter.UserGiftViewHolder> {

    /**
     * Holds the constructor's list itself, so changes the caller makes to it appear at the next
     * bind.
     */
    private List<UserGift> gifts;
    private LayoutInflater inflater;
    private RequestManager glide;
    private CropCircleTransformation transformation;

    public UserGiftAdapter(Context context, List<UserGift> gifts) {
        this.inflater = LayoutInflater.from(context);
        this.glide = Glide.with(context);
        this.transformation = new CropCircleTransformation(context);
        this.gifts = gifts;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public UserGiftAdapter.UserGiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.user_gift_item, null, false);
        UserGiftAdapter.UserGiftViewHolder holder = new UserGiftAdapter.UserGiftViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(UserGiftViewHolder holder, int position) {
        final UserGift gift = gifts.get(position);
        // Loads the large icon URL, showing a square placeholder until the image arrives.
        glide.load(gift.getIcon().getBig())
                .placeholder(R.drawable.bitmap_square)
                .into(holder.iconView);
        holder.nameView.setText(gift.getName());
        // Plain string concatenation, so a number of 5 shows as "x5".
        holder.numberView.setText("x" + gift.getNumber());
    }

    public class UserGiftViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView numberView;

        public UserGiftViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.id_bg_iv);
            nameView = (TextView) itemView.findViewById(R.id.id_name_tv);
            numberView = (TextView) itemView.findViewById(R.id.id_number_tv);
        }
    }
}
