/*
 * RecyclerView adapter for best collab work rows, shown in one of two modes chosen at
 * construction. When mode equals BestWorksFragment.TYPE_BEST_COLLABS, rows show join counts and a
 * join button and hide the rank; any other mode shows a 1-based rank and play counts. Avatar, row
 * and join button clicks go to an optional CollabWorkListener. Each holder records its divider's
 * inflated margins, so recycled rows can restore them after the last row zeroes them.
 */
package com.dalvotix.ui.song.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.SongDetail;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.ui.song.BestWorksFragment;
import com.dalvotix.view.SingButton;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.List;

public class CollabWorkAdapter extends RecyclerView.Adapter<CollabWorkAdapter.CollabWorkViewHolder> {
    private List<SongDetail.BestCollabWork> works;
    private RequestManager glide;
    private CropCircleTransformation avatarTransform;
    /**
     * Compared with TYPE_BEST_COLLABS on every bind; any other value, including one that is simply
     * different, selects the ranked mode.
     */
    private String mode;
    private String joinsLabel;
    private String playsLabel;
    private LayoutInflater inflater;
    private CollabWorkListener listener;

    public CollabWorkAdapter(Context context, List<SongDetail.BestCollabWork> works, String mode) {
        this.works = works;
        this.mode = mode;
        // The request manager and circle transform are created once and reused for every row's
        // avatar.
        glide = Glide.with(context);
        avatarTransform = new CropCircleTransformation(context);
        this.inflater = LayoutInflater.from(context);
        joinsLabel = context.getString(R.string.sp_joins);
        playsLabel = context.getString(R.string.sp_plays);
    }

    /**
     * Only replaces the reference; the caller must notify the adapter for rows to change.
     */
    public void setWorks(List<SongDetail.BestCollabWork> works) {
        this.works = works;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public CollabWorkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.work_item_simple, parent, false);
        return new CollabWorkViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CollabWorkViewHolder holder, final int position) {
        final SongDetail.BestCollabWork work = works.get(position);
        // Both branches below overwrite this raw count with a formatted one.
        holder.numberText.setText("" + work.getChorusCount());
        holder.nicknameText.setText(work.getAuthor().getNickName());
        // A null avatar loads the default round drawable, which also serves as the placeholder.
        glide.load(work.getAuthor().getAvatar() != null ? work.getAuthor().getAvatar() : R.drawable.default_avatar_round)
                .placeholder(R.drawable.default_avatar_round)
                .bitmapTransform(avatarTransform)
                .into(holder.avatarView);

        // Collab mode: the compact chorus count is followed by the joins label, and the rank is
        // hidden.
        if (mode.equals(BestWorksFragment.TYPE_BEST_COLLABS)) {
            holder.numberText.setText(CommonUtils.formatNumberCompact(work.getChorusCount()) + " " + joinsLabel);
            holder.rankText.setVisibility(View.GONE);
        } else {
            // Rank is position plus one, so the first row shows "1".
            holder.rankText.setText("" + (position + 1));
            holder.numberText.setText(CommonUtils.formatNumberCompact(work.getListenCount()) + " " + playsLabel);
        }
        if (mode.equals(BestWorksFragment.TYPE_BEST_COLLABS)) {
            holder.joinButton.setVisibility(View.VISIBLE);
            // Replaced on every bind and capturing this row's work, so a recycled holder never
            // reports the previous item.
            holder.joinButton.setSingButtonListener(new SingButton.SingButtonListener() {
                @Override
                public void onButtonClick(View buttonView) {
                    if (listener != null) {
                        listener.onJoinButtonClicked(work);
                    }
                }
            });
        } else {
            holder.joinButton.setVisibility(View.GONE);
        }
        // Holders are recycled, so both branches set margins explicitly; the last row gets a flush
        // divider and other rows get the inflated margins back.
        if (works.size() == position + 1) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.dividerView.getLayoutParams();
            layoutParams.setMargins(0,0,0,0);
            holder.dividerView.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.dividerView.getLayoutParams();
            layoutParams.setMargins(holder.dividerMargins[0], holder.dividerMargins[1], holder.dividerMargins[2], holder.dividerMargins[3]);
            holder.dividerView.setLayoutParams(layoutParams);
        }
        // The avatar opens the author. The whole row reports onWorkRowClicked, while the join button
        // reports onJoinButtonClicked.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAuthorClicked(work.getAuthor());
                }
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWorkRowClicked(work);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return works == null ? 0 : works.size();
    }

    public void setListener(CollabWorkListener listener) {
        this.listener = listener;
    }

    class CollabWorkViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView avatarView;
        private TextView rankText;
        private TextView numberText;
        private TextView nicknameText;
        private SingButton joinButton;
        private View dividerView;
        /**
         * Margins in left, top, right, bottom order, captured from the inflated layout before any
         * bind changes them.
         */
        private int[] dividerMargins;

        public CollabWorkViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.avatarIv);
            rankText = (TextView) itemView.findViewById(R.id.rankTv);
            numberText = (TextView) itemView.findViewById(R.id.numberTv);
            nicknameText = (TextView) itemView.findViewById(R.id.nicknameTv);
            joinButton = (SingButton) itemView.findViewById(R.id.joinTv);
            dividerView = itemView.findViewById(R.id.id_divide);
            RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
            dividerMargins = new int[]{dividerParams.leftMargin, dividerParams.topMargin, dividerParams.rightMargin, dividerParams.bottomMargin};
            this.rootView = itemView;
        }
    }

    public interface CollabWorkListener {
        void onJoinButtonClicked(SongDetail.BestCollabWork work);
        void onAuthorClicked(User author);
        void onWorkRowClicked(SongDetail.BestCollabWork work);
    }
}
