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
import com.dalvotix.bean.FeedsData;
import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.utils.MiscUtils;
import com.dalvotix.view.ButtonFollow;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Position 0 is a fixed top row with no data. Every later position shows feeds[position - 1].
 */
public class CommunityFollowAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List<FeedsData.FeedsBean> feeds;
    private FeedClickListener listener;
    private RequestManager requestManager;
    private jp.wasabeef.glide.transformations.CropCircleTransformation avatarTransform;

    /**
     * TYPE_TOP is returned only for position 0. Every other position gets TYPE_FOLLOWER.
     */
    private static int TYPE_TOP = 1;
    private static int TYPE_FOLLOWER = 2;


    /**
     * Keeps the caller's list, so addFeeds and markAllRead change it too.
     */
    public CommunityFollowAdapter(Context context, ArrayList<FeedsData.FeedsBean> feeds) {
        inflater = LayoutInflater.from(context);
        requestManager = Glide.with(context);
        avatarTransform = new jp.wasabeef.glide.transformations.CropCircleTransformation(context);
        this.feeds = feeds;
    }

    public void addFeeds(List<FeedsData.FeedsBean> newFeeds) {
        feeds.addAll(newFeeds);
    }

    public void setFeeds(List<FeedsData.FeedsBean> newFeeds) {
        feeds = newFeeds;
    }

    public void markAllRead() {
        for (FeedsData.FeedsBean feed : feeds) {
            feed.setIsRead(true);
        }

        notifyDataSetChanged();
    }

    public List<FeedsData.FeedsBean> getFeeds() {
        return feeds;
    }

    public interface FeedClickListener {
        void onFeedClick(FeedsData.FeedsBean feed);
    }

    public void setListener(FeedClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFollowerHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFollowerHolder((FollowerViewHolder) holder, position);
    }

    public FollowerViewHolder createFollowerHolder(ViewGroup parent, int viewType) {//由viewType 决定创建什么样的 ViewHolder
        View v;
        if (viewType == TYPE_TOP) {
            v = inflater.inflate(R.layout.feed_follower_top, parent, false);
        } else {
            v = inflater.inflate(R.layout.feed_follower_item, parent, false);
        }
        FollowerViewHolder vh = new FollowerViewHolder(v);
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        if (isTopPosition(position)) {
            return TYPE_TOP;
        }
        return TYPE_FOLLOWER;
    }

    public boolean isTopPosition(int position) {
        return position == 0;
    }

    public void bindFollowerHolder(FollowerViewHolder holder, int position) {
        // The top row has nothing to bind, and its holder fields are never read.
        if (!isTopPosition(position)) {

            final FeedsData.FeedsBean feed = feeds.get(position - 1);//position 前面比普通多了一个顶部条目
            // When the operator has no avatar string, nothing is loaded and the view is left as it
            // was.
            if (ValidationUtils.isNonEmptyString(feed.getOperator().getAvatar())) {
                requestManager.load(ValidationUtils.isNonEmptyString(feed.getOperator().getAvatar())?R.drawable.default_avatar_round:
                        feed.getOperator().getAvatar()).placeholder(R.drawable.default_avatar_round).
                        bitmapTransform(avatarTransform).
                        into(holder.avatarView);
            }

            holder.nicknameView.setText(feed.getOperator().getName());
            holder.dateView.setText(MiscUtils.getTimeAgo(feed.getPubTimestamp()));

            if (feed.isIsRead()) {
                holder.unreadDot.setVisibility(View.GONE);
            } else {
                holder.unreadDot.setVisibility(View.VISIBLE);
            }

            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFeedClick(feed);
                    }
                }
            });

            // Rebuilt on every bind, so the button always starts from the feed's current following
            // flag.
            FollowAbleUser target = new FollowAbleUser();
            target.setId(feed.getOperator().getUserId());
            target.setFollowing(feed.isFollowing());
            target.setFollower(true);
            holder.followButton.bindUser(target);

            // The feed's flag changes only on success, before notifyDataSetChanged(). A failed request leaves it
            // untouched.
            holder.followButton.setOnFollowListener(new ButtonFollow.OnFollowListener() {
                @Override
                public void onFollowResult(FollowAbleUser user, boolean isSuccess) {
                    if (isSuccess) {
                        feed.setFollowing(true);
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onUnfollowResult(FollowAbleUser user, boolean isSuccess) {
                    if (isSuccess) {
                        feed.setFollowing(false);
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onLoginComplete() {

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the top row. A null list still shows that row, and 5 feeds give 6
        // items.
        return feeds == null ? 1 : feeds.size() + 1;
    }

    /**
     * Fields stay null when the constructor takes the top-row branch.
     */
    class FollowerViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private ImageView unreadDot;
        private TextView nicknameView;
        private TextView dateView;
        private View rowView;
        private ButtonFollow followButton;

        public FollowerViewHolder(View itemView) {
            super(itemView);
            LogUtils.debug("getPosition", getPosition() + ":");
            if (!isTopPosition(getPosition())) {
                this.rowView = itemView;
                avatarView = (ImageView) itemView.findViewById(R.id.id_avatarUri);
                nicknameView = (TextView) itemView.findViewById(R.id.id_nickname);
                dateView = (TextView) itemView.findViewById(R.id.id_date);
                unreadDot = (ImageView) itemView.findViewById(R.id.id_messageNew);
                followButton = (ButtonFollow) itemView.findViewById(R.id.id_buttonFollow);
            }
        }
    }
}
