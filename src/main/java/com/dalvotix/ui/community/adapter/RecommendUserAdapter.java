/*
 * Shows recommended users in fixed-width rows sized so about two and a half fit across the screen,
 * each with an avatar, nickname, recommendation label and follow button. The width is computed
 * once in the constructor; setUsers swaps in the caller's list, and onBindViewHolder reads it by
 * position. Follow results from the button are written back into the RecommendUser itself, so a
 * later rebind of that position shows the updated state. A successful follow and an avatar tap are
 * both reported through the listener.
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
import com.bumptech.glide.load.Transformation;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.bean.RecommendUser;
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.utils.ScreenUtil;
import com.dalvotix.view.ButtonFollow;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class RecommendUserAdapter extends RecyclerView.Adapter<RecommendUserAdapter.RecommendUserViewHolder> {
    private LayoutInflater inflater;
    private RequestManager glide;
    private CropCircleTransformation transformation;

    /**
     * After setUsers this is the caller's own list, and it may be null if null is passed;
     * getItemCount treats null as empty.
     */
    private List<RecommendUser> users;
    private String editorText;
    private String followText;
    /**
     * In pixels, kept as a double and truncated to int only when applied to a row.
     */
    private double itemWidth = 0;
    public RecommendUserListener listener;

    public RecommendUserAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.glide = Glide.with(context);
        this.transformation = new CropCircleTransformation(context);
        this.users = new ArrayList<>();
        this.editorText = context.getString(R.string.sp_recuser_editor);
        this.followText = context.getString(R.string.sp_recuser_follow);
        computeItemWidth(context);
    }

    /**
     * Replaces the reference without notifying the adapter.
     */
    public void setUsers(List<RecommendUser> users) {
        this.users = users;
    }

    @Override
    public RecommendUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recommend_users_item, parent, false);
        RecommendUserViewHolder holder = new RecommendUserViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecommendUserViewHolder holder, int position) {
        final RecommendUser recommendUser = users.get(position);
        ViewGroup.LayoutParams layoutParams = holder.rootView.getLayoutParams();
        // Set on every bind so each row, recycled or new, gets the computed width; the height
        // stays as inflated.
        layoutParams.width = (int) itemWidth;
        holder.rootView.setLayoutParams(layoutParams);

        glide.load(recommendUser.getAvatar())
                .placeholder(R.drawable.default_avatar_round)
                .bitmapTransform(new Transformation[]{transformation})
                .into(holder.avatarView);
        holder.nicknameView.setText(recommendUser.getNickname());
        // Category 1 selects the follow-based label; every other value, including 0, gets the
        // editor label.
        holder.recLabelView.setText(recommendUser.getRecCategroy() == 1 ? followText : editorText);

        // A fresh FollowAbleUser is built on each bind from the bean's current flags, so the
        // button reflects follow changes already written back below.
        FollowAbleUser followAbleUser = new FollowAbleUser();
        followAbleUser.setId(recommendUser.getUserId());
        followAbleUser.setFollower(recommendUser.isIsFollower());
        followAbleUser.setFollowing(recommendUser.isIsFollowing());
        holder.followButton.bindUser(followAbleUser);
        holder.followButton.setOnFollowListener(new ButtonFollow.OnFollowListener() {
            @Override
            public void onUnfollowResult(FollowAbleUser user, boolean result) {
                // Only a successful unfollow updates the bean; the listener is not told about
                // unfollows.
                if (result) {
                    recommendUser.setIsFollowing(false);
                }
            }

            @Override
            public void onFollowResult(FollowAbleUser user, boolean result) {
                // On success the bean is marked as followed before onFollowed fires, so a listener
                // that triggers a rebind sees the new state.
                if (result) {
                    recommendUser.setIsFollowing(true);
                    if (listener != null) {
                        listener.onFollowed();
                    }
                }
            }

            @Override
            public void onLoginComplete() {

            }
        });

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarClick(recommendUser);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    class RecommendUserViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView nicknameView;
        public TextView recLabelView;
        public ButtonFollow followButton;
        public View rootView;

        public RecommendUserViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.id_avatavIv);
            nicknameView = (TextView) itemView.findViewById(R.id.id_nicknameTv);
            recLabelView = (TextView) itemView.findViewById(R.id.id_recTv);
            followButton = (ButtonFollow) itemView.findViewById(R.id.id_buttonFollow);
            rootView = itemView;
        }
    }

    // Item width: screen width less 30dp, so that two and a half items fit across.
    public void computeItemWidth(Context context) {
        // For example, on a 1080-pixel screen where 30dp converts to 90 pixels, (1080 − 90) / 2.5
        // = 396.0.
        itemWidth = (ScreenUtil.getScreenWidth(context) - DensityUtils.dipToPx(context, 30)) / 2.5;
    }

    public void setListener(RecommendUserListener listener) {
        this.listener = listener;
    }

    public interface RecommendUserListener {
        void onFollowed();
        void onAvatarClick(RecommendUser recommendUser);
    }
}
