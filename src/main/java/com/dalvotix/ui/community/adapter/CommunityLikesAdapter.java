package com.dalvotix.ui.community.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.FeedsData;
import com.dalvotix.utils.MiscUtils;

import java.util.ArrayList;

/**
 * One row per feed, with no header. Row index equals list index.
 */
public class CommunityLikesAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private ArrayList<FeedsData.FeedsBean> feeds;
    private LikeActionListener listener;
    private RequestManager requestManager;
    private jp.wasabeef.glide.transformations.CropCircleTransformation avatarTransform;
    private Resources resources;

    /**
     * Keeps the caller's list itself, so addFeeds and markAllRead change it as well.
     */
    public CommunityLikesAdapter(Context context, ArrayList<FeedsData.FeedsBean> feeds) {
        inflater = LayoutInflater.from(context);
        requestManager = Glide.with(context);
        avatarTransform = new jp.wasabeef.glide.transformations.CropCircleTransformation(context);
        this.feeds = feeds;
        resources = context.getResources();
    }

    public void addFeeds(ArrayList<FeedsData.FeedsBean> newFeeds) {
        feeds.addAll(newFeeds);
    }

    /**
     * Replaces the reference. Later addFeeds calls append to this new list.
     */
    public void setFeeds(ArrayList<FeedsData.FeedsBean> newFeeds) {
        feeds = newFeeds;
    }

    public void markAllRead() {
        for (FeedsData.FeedsBean feed : feeds) {
            feed.setIsRead(true);
        }

        notifyDataSetChanged();
    }

    public ArrayList<FeedsData.FeedsBean> getFeeds() {
        return feeds;
    }

    public interface LikeActionListener {
        void onItemClick(View v, int position);

        void onAvatarClick(View v, int position);
    }

    public void setListener(LikeActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLikeHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLikeHolder((LikeViewHolder) holder, position);
    }

    public LikeViewHolder createLikeHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.news_likes_item, parent, false);
        LikeViewHolder vh = new LikeViewHolder(v);
        return vh;
    }

    public void bindLikeHolder(LikeViewHolder holder, int position) {
        final FeedsData.FeedsBean feed = feeds.get(position);

        // Set in both branches because holders are reused, so the divider must be restored for
        // non-first rows.
        if (position == 0) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        //load头像
        if (feed.getOperator() != null) {
            // Only a null avatar uses the local drawable directly. An empty string still goes to
            // the loader.
            if (feed.getOperator().getAvatar() != null) {
                requestManager.load(feed.getOperator().getAvatar()).
                        placeholder(resources.getDrawable(R.drawable.default_avatar_round)).bitmapTransform(avatarTransform).
                        into(holder.avatarView);
            } else {
                requestManager.load(R.drawable.default_avatar_round).bitmapTransform(avatarTransform).
                        into(holder.avatarView);
            }

            holder.nicknameView.setText(feed.getOperator().getName());
        }

        holder.dateView.setText(MiscUtils.getTimeAgo(feed.getPubTimestamp()));
        holder.contentView.setText(getActionText(feed));
        holder.sourceView.setText(getDetailText(feed));

        // Captures the bind-time position. The row click uses getPosition() instead.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAvatarClick(v, position);
            }
        });

        // Set both ways so a recycled row never shows a stale dot.
        if (!feed.isIsRead()) {
            holder.unreadDot.setVisibility(View.VISIBLE);
        } else {
            holder.unreadDot.setVisibility(View.GONE);
        }
    }

    /**
     * The type must be non-null. Shares on any channel other than facebook or whatsapp, and
     * unknown types, give "".
     */
    private String getActionText(FeedsData.FeedsBean feed) {
        if (feed.getType().equals("work_transmit")) {
            if (feed.getDetail().getChannel().equals("facebook")) {
                return resources.getString(R.string.sp_shared_cover_to_facebook);
            } else if (feed.getDetail().getChannel().equals("whatsapp")) {
                return resources.getString(R.string.sp_shared_cover_to_whatapp);
            }
        } else if (feed.getType().equals("work_favourite")) {
            return resources.getString(R.string.sp_liked_your_cover);
        } else if (feed.getType().equals("work_favourite_cancel")) {
            return resources.getString(R.string.sp_unLiked_your_cover);
        }
        return "";
    }

    /**
     * The detail must be non-null. The prefix is always returned, and without a music name the
     * text ends at ": ".
     */
    private String getDetailText(FeedsData.FeedsBean feed) {
        String myWorkString = resources.getString(R.string.sp_my_cover) + ": ";
        if (feed.getDetail().getMusic() != null && feed.getDetail().getMusic().getMusicName() != null) {

            return myWorkString + feed.getDetail().getMusic().getMusicName();
        }
        return myWorkString;
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    class LikeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView avatarView;
        private ImageView unreadDot;
        private TextView nicknameView;
        private TextView dateView;
        private TextView contentView;
        private TextView sourceView;
        private LinearLayout containerView;
        private View dividerView;

        public LikeViewHolder(View itemView) {
            super(itemView);

            avatarView = (ImageView) itemView.findViewById(R.id.id_avatar);
            unreadDot = (ImageView) itemView.findViewById(R.id.id_messageNew);
            nicknameView = (TextView) itemView.findViewById(R.id.id_nickname);
            dateView = (TextView) itemView.findViewById(R.id.id_date);
            contentView = (TextView) itemView.findViewById(R.id.id_content);
            sourceView = (TextView) itemView.findViewById(R.id.id_source);
            containerView = (LinearLayout) itemView.findViewById(R.id.id_container);
            dividerView = itemView.findViewById(R.id.id_divide);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads getPosition() at click time, not a bind-time position.
            listener.onItemClick(v, getPosition());
        }
    }
}
