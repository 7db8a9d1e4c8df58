/*
 * Shows a ranked list of users who sent gifts, with a rank badge, a circular avatar, a nickname, a
 * gold count and a wealth icon on each row. Tapping a row toggles it as the one expanded row,
 * tracked by selectedUserId. The refresh goes through the wrapping adapter that the
 * RankingListener supplies. On rebind, the expanded row builds a nested four-column grid of that
 * user's gifts with UserGiftAdapter. Rows expand only while a listener is set, because the nested
 * grid takes its Context from the listener.
 */
package com.dalvotix.ui.community.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.GiftUser;
import com.dalvotix.view.HeaderFooterWrapperAdapter;
import com.midenix.songengine.utils.ValidationUtils;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.ArrayList;
import java.util.List;

public class GiftUserRankingAdapter extends RecyclerView.Adapter<GiftUserRankingAdapter.RankingViewHolder> {
    /**
     * Starts empty. addUsers appends and clearUsers empties it, and neither notifies, so the
     * caller refreshes afterwards.
     */
    private List<GiftUser> users;
    private com.bumptech.glide.RequestManager imageLoader;
    private CropCircleTransformation circleTransform;
    private RankingListener rankingListener;
    private int orangeColor;
    private int grayColor;
    /**
     * User id of the single expanded row, or null when every row is collapsed.
     */
    private String selectedUserId;
    private LayoutInflater inflater;
    /**
     * Badge drawables for ranks 1 to 3, indexed by positions 0 to 2.
     */
    private int[] rankIcons;

    public GiftUserRankingAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        imageLoader = Glide.with(context);
        circleTransform = new CropCircleTransformation(context);
        orangeColor = context.getResources().getColor(R.color.orange_theme);
        grayColor = context.getResources().getColor(R.color.lightBlack);
        users = new ArrayList<>();
        rankIcons = new int[]{R.drawable.rank1, R.drawable.rank2, R.drawable.rank3};
    }

    public void addUsers(List<GiftUser> list) {
        users.addAll(list);
    }

    public List<GiftUser> getUsers() {
        return users;
    }

    public void clearUsers() {
        users.clear();
    }

    @Override
    public int getItemCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public RankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RankingViewHolder holder, int position) {
        bindUserHolder(holder, position);
    }

    public RankingViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.giftuser_ranking_item, parent, false);
        return new RankingViewHolder(itemView);
    }

    public void bindUserHolder(RankingViewHolder holder, int position) {
        final GiftUser user = users.get(position);
        imageLoader.load(user.getAvatar())
                .placeholder(R.drawable.default_avatar_round)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{circleTransform})
                .into(holder.avatar);
        holder.nickname.setText(user.getNickname());
        holder.goldNumber.setText(user.getGoldNumber() + "");
        // An avatar tap reports only the user id and takes the tap itself, so it does not toggle
        // the row.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rankingListener != null) {
                    rankingListener.onUserClick(user.getUserId());
                }
            }
        });
        String wealthIconUrl = user.getWealthHierarchyIcon();
        imageLoader.load(wealthIconUrl)
                .placeholder(R.drawable.bitmap_square)
                .into(holder.wealthIcon);
        // tapping a row toggles its gift list open or closed
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing open, the tapped row opens. Tapping the open row again closes it.
                // Tapping a different row moves the selection, which collapses the previous row on
                // redraw.
                if (selectedUserId == null) {
                    selectedUserId = user.getUserId();
                } else if (selectedUserId.equals(user.getUserId())) {
                    selectedUserId = null;
                } else {
                    selectedUserId = user.getUserId();
                }
                // The redraw goes through the listener's wrapper adapter. With no listener the
                // selection still changes, but nothing is redrawn until a later bind.
                if (rankingListener != null) {
                    rankingListener.getListController().notifyDataSetChanged();
                }
            }
        });
        // Ranks are 1-based, so position 0 shows 1. The text is set even for the top three, where
        // it is hidden behind the badge.
        holder.rankText.setText(position + 1 + "");
        // Only positions 0 to 2 have badge drawables, so only they index rankIcons.
        if (position < 3) {
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankText.setVisibility(View.GONE);
            holder.rankIcon.setBackgroundResource(rankIcons[position]);
        } else {
            holder.rankIcon.setVisibility(View.GONE);
            holder.rankText.setVisibility(View.VISIBLE);
            holder.rankText.setTextColor(grayColor);
        }
        // A row expands only when the user has gifts, a listener is set, and the non-empty
        // selected id equals this user's id. getGifts must return a non-null list for the size
        // check.
        if (user.getGifts().size() > 0 && rankingListener != null && ValidationUtils.isNonEmptyString(selectedUserId)
                && user.getUserId().equals(selectedUserId)) {
            // Each bind of the expanded row creates a new nested adapter and layout manager from
            // the user's current gifts.
            UserGiftAdapter giftAdapter = new UserGiftAdapter(rankingListener.getContext(),
                    user.getGifts());
            GridLayoutManager layoutManager = new GridLayoutManager(rankingListener.getContext(), 4);
            holder.giftList.setLayoutManager(layoutManager);
            holder.giftList.setAdapter(giftAdapter);
            holder.giftList.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            // An expanded row shows its inner divider and hides the bottom divider between rows; a
            // collapsed row does the reverse.
            holder.parentDivider.setVisibility(View.GONE);
        } else {
            holder.giftList.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
            holder.parentDivider.setVisibility(View.VISIBLE);
        }
    }

    public void setRankingListener(RankingListener listener) {
        rankingListener = listener;
    }

    public interface RankingListener {
        void onUserClick(String userId);

        /**
         * The adapter that is notified after an expand or collapse, in place of this adapter
         * itself.
         */
        HeaderFooterWrapperAdapter getListController();

        Context getContext();
    }

    public class RankingViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView nickname;
        private TextView goldNumber;
        private ImageView wealthIcon;
        private TextView rankText;
        private ImageView rankIcon;
        private RecyclerView giftList;
        private View divider;
        private View parentDivider;
        private View itemView;

        public RankingViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatar = (ImageView) itemView.findViewById(R.id.id_avatarUri);
            nickname = (TextView) itemView.findViewById(R.id.id_nickname);
            goldNumber = (TextView) itemView.findViewById(R.id.id_goldsNum_tv);
            rankText = (TextView) itemView.findViewById(R.id.id_rank_tv);
            rankIcon = (ImageView) itemView.findViewById(R.id.id_rank_iv);
            wealthIcon = (ImageView) itemView.findViewById(R.id.id_wealthIcon);
            giftList = (RecyclerView) itemView.findViewById(R.id.id_giftlist_rv);
            divider = itemView.findViewById(R.id.id_divide);
            parentDivider = itemView.findViewById(R.id.id_parent_divide_bot);
        }
    }
}
