/*
 * Shows a grid of users who sent gifts, each cell with a circular avatar, a wealth-level icon, a
 * nickname and a gold count. The constructor converts fixed dp spacings to pixels and then calls
 * computeLayout, which fixes the cell width and avatar size used by every bind. Each bind writes
 * those sizes into the recycled cell, then fits the bottom bar to the measured width of the gold
 * number. It can also restore the bar's inflated width that the holder saved. setGifts swaps the
 * list reference without notifying, so the caller must refresh.
 */
package com.dalvotix.ui.community.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.GiftUser;
import com.dalvotix.utils.DensityUtils;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of gifting users. Cell and avatar sizes are computed once in the constructor from the
 * row width and column count, so changing either needs a new adapter.
 */
public class GiftAvatarAdapter extends RecyclerView.Adapter<GiftAvatarAdapter.AvatarViewHolder> {
    private List<GiftUser> gifts = new ArrayList<>();
    private com.bumptech.glide.RequestManager imageLoader;
    private CropCircleTransformation circleTransform;
    private int itemWidth;
    private LayoutInflater inflater;
    private Resources resources;
    /**
     * Row width in dp, as given by the caller. computeLayout falls back to 240 when this is zero
     * or negative.
     */
    private int rowWidthDp;
    /**
     * computeLayout falls back to 4 columns when this is zero or negative.
     */
    private int columnCount;
    /**
     * spacing, goldPadding, avatarInset and goldTextSize hold pixel values from dip2px, set once
     * in the constructor.
     */
    private int spacing;
    private int goldPadding;
    private int avatarInset;
    private int avatarSize;
    private int goldTextSize;
    private OnGiftClickListener listener;

    /**
     * computeLayout runs last because it reads avatarInset, which must already be converted.
     */
    public GiftAvatarAdapter(Context context, int rowWidthDp, int columnCount) {
        resources = context.getResources();
        imageLoader = Glide.with(context);
        circleTransform = new CropCircleTransformation(context);
        inflater = LayoutInflater.from(context);
        this.rowWidthDp = rowWidthDp;
        this.columnCount = columnCount;
        spacing = DensityUtils.dip2px(context, 3.0F);
        goldPadding = DensityUtils.dip2px(context, 13.0F);
        avatarInset = DensityUtils.dip2px(context, 8.0F);
        goldTextSize = DensityUtils.dip2px(context, 11.0F);
        computeLayout(context);
    }

    /**
     * Keeps the caller's list by reference. Null is allowed because getItemCount returns 0 for it.
     */
    public void setGifts(List<GiftUser> list) {
        gifts = list;
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AvatarViewHolder holder, int position) {
        bindAvatarHolder(holder, position);
    }

    /**
     * Only the default view type is used, so all cells share one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public AvatarViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.gift_avatar_item, parent, false);
        return new AvatarViewHolder(itemView);
    }

    public void bindAvatarHolder(AvatarViewHolder holder, int position) {
        final GiftUser gift = gifts.get(position);
        // Writes the precomputed itemWidth into the cell's existing params on every bind, which
        // replaces the width from the layout file.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        lp.width = itemWidth;
        holder.itemView.setLayoutParams(lp);
        // Without an avatar URL, the default drawable is loaded without the circle crop or a
        // placeholder.
        if (gift.getAvatar() != null) {
            imageLoader.load(gift.getAvatar())
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{circleTransform})
                    .placeholder(R.drawable.default_avatar)
                    .into(holder.avatar);
        } else {
            imageLoader.load(Integer.valueOf(R.drawable.default_avatar))
                    .into(holder.avatar);
        }
        imageLoader.load(gift.getWealthHierarchyIcon())
                .placeholder(R.drawable.bitmap_square)
                .into(holder.wealthIcon);
        // New params on each bind make the avatar an avatarSize square. Fresh RelativeLayout
        // params carry none of the positioning rules from the layout file.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(avatarSize, avatarSize);
        holder.avatar.setLayoutParams(layoutParams);
        // Concatenating with an empty string turns the value into text, so a null nickname shows
        // as the word null.
        holder.nickname.setText(gift.getNickname() + "");
        holder.goldNumber.setText(gift.getGoldNumber() + "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGiftClick(gift);
                }
            }
        });
        // Sizes the bottom bar from the text. Suppose dip2px scales by a density of 3, so spacing
        // is 9 and goldPadding is 39, and "1200" measures 25 px plus 1. Then bottomWidth is 26 + 9
        // + 39 = 74, which is below an avatarSize of 117, so the bar shrinks to 74.
        int goldTextWidth = (int) measureTextWidth(String.valueOf(gift.getGoldNumber()), goldTextSize);
        int bottomWidth = goldTextWidth + spacing + goldPadding;
        // shrink the bottom bar to fit the gold number when it is narrower than the avatar
        if (bottomWidth < avatarSize) {
            LinearLayout.LayoutParams bottomBarParams = (LinearLayout.LayoutParams) holder.bottomContainer.getLayoutParams();
            bottomBarParams.width = bottomWidth;
            bottomBarParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.bottomContainer.setLayoutParams(bottomBarParams);
        } else if (holder.bottomContainer.getLayoutParams().width != holder.bottomDefaultWidth) {
            ViewGroup.LayoutParams defaultParams = holder.bottomContainer.getLayoutParams();
            defaultParams.width = holder.bottomDefaultWidth;
            holder.bottomContainer.setLayoutParams(defaultParams);
        }
    }

    /**
     * Builds a fresh TextPaint with only the size set, so it measures with the default typeface.
     * One pixel is added to the measured width.
     */
    public float measureTextWidth(String text, int size) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(size);
        int offset = 1;
        return paint.measureText(text) + offset;
    }

    @Override
    public int getItemCount() {
        return gifts == null ? 0 : gifts.size();
    }

    /**
     * Splits the row into equal columns with 17 dp gaps. For the defaults, (240 - 3 * 17) / 4 =
     * 189 / 4, which integer division makes 47 before Math.floor sees it. That 47 dp is converted
     * to pixels, and the avatar is that width minus avatarInset.
     */
    private void computeLayout(Context context) {
        int width = rowWidthDp > 0 ? rowWidthDp : 240;
        int columnCount = this.columnCount > 0 ? this.columnCount : 4;
        int offset = 17;
        // equal columns separated by fixed gaps
        itemWidth = DensityUtils.dip2px(context, (int) Math.floor((width - (columnCount - 1) * offset) / columnCount));
        avatarSize = itemWidth - avatarInset;
    }

    public void setOnGiftClickListener(OnGiftClickListener listener) {
        this.listener = listener;
    }

    public interface OnGiftClickListener {
        void onGiftClick(GiftUser gift);
    }

    class AvatarViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView nickname;
        private TextView goldNumber;
        private View itemView;
        private RelativeLayout bottomContainer;
        private int bottomDefaultWidth;
        private ImageView wealthIcon;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.id_avatar);
            nickname = (TextView) itemView.findViewById(R.id.id_nickname_tv);
            goldNumber = (TextView) itemView.findViewById(R.id.id_goldsNum_tv);
            wealthIcon = (ImageView) itemView.findViewById(R.id.id_wealthIcon);
            bottomContainer = (RelativeLayout) itemView.findViewById(R.id.id_bot_con);
            bottomDefaultWidth = bottomContainer.getLayoutParams().width;
            this.itemView = itemView;
        }
    }
}
