/*
 * Lays out a ranking list whose avatar tiles shrink with rank position. Entries up to
 * BaseRankListFragment.spanLimitOne get a one-column tile, those up to spanLimitTwo a two-column
 * tile, and the rest a three-column tile. Tile sizes come from the screen width and from dp
 * spacings converted once in the constructor. Each bind sets the nickname, a numbered music name,
 * the avatar through Glide, an icon for the top three positions, and a level icon in the first two
 * tiers. Row and level-icon clicks hand the RankListWork to an optional RankClickListener.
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
import com.dalvotix.bean.RankListWork;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.ui.community.BaseRankListFragment;
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.utils.ScreenUtil;

import java.util.List;

public class RankListAdapter extends RecyclerView.Adapter {
    private RequestManager imageLoader;
    private LayoutInflater inflater;
    private List<RankListWork> ranks;
    private RankClickListener listener;

    /**
     * Pixel sizes are computed once from the context at construction. spacingPx and paddingPx are
     * both 10 dp, and the two limits come from CommonUtils.
     */
    private int screenWidth;
    private int spacingPx, paddingPx;
    private int iconSizePx, insetPx;

    public RankListAdapter(Context context) {
        imageLoader = Glide.with(context);
        this.inflater = LayoutInflater.from(context);

        this.screenWidth = ScreenUtil.getScreenWidth(context);
        this.spacingPx = DensityUtils.dpToPx(context, 10.0F);
        this.paddingPx = DensityUtils.dpToPx(context, 10.0F);
        this.iconSizePx = DensityUtils.dpToPx(context, CommonUtils.getLimitSmall());
        this.insetPx = DensityUtils.dpToPx(context, CommonUtils.getLimitMedium());
    }

    public void setRanks(List<RankListWork> ranks) {
        // Stores the list without notifying the RecyclerView.
        this.ranks = ranks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRankHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRankHolder((RankViewHolder) holder, position);
    }

    public RankViewHolder createRankHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.ranklist_item, parent, false);
        RankViewHolder vh = new RankViewHolder(v);
        return vh;
    }

    public void bindRankHolder(RankViewHolder holder, int position) {

        final RankListWork work = ranks.get(position);
        holder.nicknameView.setText(work.getNickname());
        // Prefixes the 1-based rank, so position 0 shows "1." before the music name.
        holder.musicNameView.setText((position + 1) + "." + work.getMusicName());

        ViewGroup.LayoutParams params = holder.avatarView.getLayoutParams();

        // top rows use one column, the next ones two columns, the rest three
        int width;
        // The comparisons are inclusive, so the position equal to spanLimitOne still gets the
        // one-column size.
        if (position <= BaseRankListFragment.spanLimitOne) {
            width = columnWidth(1);
            // For example, with a 1080 px screen and 30 px spacing, columnWidth(1) is 1020, giving
            // a 1020 x 510 tile.
            resizeView(width, width / 2, holder.avatarView, params);
            holder.nicknameView.setMaxWidth(width - insetPx - paddingPx);
            holder.levelIcon.setVisibility(View.VISIBLE);
            CommonUtils.loadImage(imageLoader, work.getHierarchyIcon(),
                    R.drawable.level_place,holder.levelIcon, iconSizePx);
        } else if (position <= BaseRankListFragment.spanLimitTwo) {
            width = columnWidth(2);
            // Multiplies before dividing to keep integer precision: a 495 px width gives 495 * 280
            // / 330 = 420.
            resizeView(width, width * 280 / 330, holder.avatarView, params);
            holder.nicknameView.setMaxWidth(width - insetPx - paddingPx);
            holder.levelIcon.setVisibility(View.VISIBLE);
            CommonUtils.loadImage(imageLoader, work.getHierarchyIcon(),
                    R.drawable.level_place, holder.levelIcon,iconSizePx);
        } else {
            width = columnWidth(3);
            resizeView(width, width, holder.avatarView, params);
            // Third-tier rows hide the level icon; the first two tiers set it visible again, which
            // recycled holders need.
            holder.levelIcon.setVisibility(View.GONE);
        }

        holder.levelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onLevelClick(work);
            }
        });

        // Glide decodes the avatar at width x width even for the non-square first- and second-tier
        // tiles.
        imageLoader.load(work.getAvatar()).override(width, width)
                .placeholder(R.drawable.bitmap_square)
                .into(holder.avatarView);


        //各级排名使用对应的图标
        if (position == 0) {
            // Positions 0, 1 and 2 each get their own background and are made visible. Every other
            // row hides the icon, so a recycled top-three holder does not keep it.
            applyBackgroundRes(R.drawable.rank_top1, holder.rankTopIcon);
        } else if (position == 1) {
            applyBackgroundRes(R.drawable.rank_top2, holder.rankTopIcon);
        } else if (position == 2) {
            applyBackgroundRes(R.drawable.rank_top3, holder.rankTopIcon);
        } else {
            holder.rankTopIcon.setVisibility(View.GONE);
        }

        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRowClick(work);
                }
            }
        });
    }

    private void applyBackgroundRes(int resId, ImageView imageView) {
        imageView.setBackgroundResource(resId);
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setRanks supplies a list, so no bind runs against a null list.
        return ranks != null ? ranks.size() : 0;
    }

    public interface RankClickListener {
        void onRowClick(RankListWork rank);

        void onLevelClick(RankListWork rank);
    }

    public void setListener(RankClickListener listener) {
        this.listener = listener;
    }

    private int columnWidth(int column) {
        // Divides the width left after column + 1 gaps of spacingPx, one on each outer side and
        // one between each pair of columns. For example, with 1080 px and 30 px spacing,
        // columnWidth(3) = (1080 - 120) / 3 = 320.
        return (screenWidth - (column + 1) * spacingPx) / column;
    }

    private void resizeView(int width, int height, ImageView iv, ViewGroup.LayoutParams params) {
        // Writes into the view's existing params and sets them back so the new size is applied.
        params.width = width;
        params.height = height;
        iv.setLayoutParams(params);
    }

    class RankViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView, rankTopIcon, levelIcon;
        private TextView nicknameView;
        private TextView musicNameView;
        private View rowView;


        public RankViewHolder(View itemView) {
            super(itemView);
            this.rowView = itemView;
            avatarView = (ImageView) itemView.findViewById(R.id.id_avatarIv);
            nicknameView = (TextView) itemView.findViewById(R.id.id_nicknameTv);
            musicNameView = (TextView) itemView.findViewById(R.id.id_musicNameTv);
            rankTopIcon = (ImageView) itemView.findViewById(R.id.id_ranktopIv);
            levelIcon = (ImageView) itemView.findViewById(R.id.id_level_iv);
        }
    }
}
