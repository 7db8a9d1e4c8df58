/*
 * Shows users the viewer may follow, each with avatar, nickname, signature, recommendation label,
 * follow button and, when the user has works, a nested three-column grid of them. The user list
 * can be replaced, appended to or cleared. The listener also supplies the Context used to build
 * the nested grid and to open a work's detail screen. Follow results are written back into each
 * RecommendUser, while avatar taps and successful follows go to the listener. setListener must run
 * before any row with works is bound, because getContext is called on the listener without a null
 * check.
 */
package com.dalvotix.ui.community.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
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
import com.dalvotix.bean.Work;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.ui.common.GridSpacingDecoration;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.dalvotix.view.ButtonFollow;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class UnfollowedUserAdapter extends RecyclerView.Adapter<UnfollowedUserAdapter.UnfollowedUserViewHolder> {
    private LayoutInflater inflater;
    private RequestManager glide;
    private CropCircleTransformation transformation;

    private List<RecommendUser> users;
    private String editorText;
    private String followText;
    private UnfollowedUserListener listener;
    /**
     * Used by every row's nested grid; UserWorkAdapter sizes its cells for 3 columns and 10dp gaps
     * on its own, so those values must change together with this one.
     */
    public static int worksSpanCount = 3;
    /**
     * A single decoration object, created on first use and shared by every nested grid in this
     * adapter.
     */
    private GridSpacingDecoration worksItemDecoration;

    public UnfollowedUserAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.glide = Glide.with(context);
        this.transformation = new CropCircleTransformation(context);
        this.users = new ArrayList<>();
        this.editorText = context.getString(R.string.sp_recuser_editor);
        this.followText = context.getString(R.string.sp_recuser_follow);
    }

    public void setUsers(List<RecommendUser> users) {
        // Keeps the caller's list itself, so later addUsers and clearUsers calls change that list.
        this.users = users;
        notifyDataSetChanged();
    }

    public void addUsers(List<RecommendUser> users) {
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<RecommendUser> getUsers() {
        return users;
    }

    public void clearUsers() {
        // Empties the list in place; it calls no notify method itself.
        this.users.clear();
    }

    @Override
    public UnfollowedUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recommend_no_followed_user_item, parent, false);
        UnfollowedUserViewHolder holder = new UnfollowedUserViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(UnfollowedUserViewHolder holder, int position) {
        // Only the avatar is tappable for the user; the rest of the row has no click handler here.
        final RecommendUser recommendUser = users.get(position);
        glide.load(recommendUser.getAvatar())
                .placeholder(R.drawable.default_avatar_round)
                .bitmapTransform(new Transformation[]{transformation})
                .into(holder.avatarView);
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClick(recommendUser);
                }
            }
        });
        holder.nicknameView.setText(recommendUser.getNickname());
        holder.signatureView.setText(recommendUser.getSignature());
        holder.recLabelView.setText(recommendUser.getRecCategroy() == 1 ? followText : editorText);

        // A row whose works list is null or empty hides the grid entirely instead of showing an
        // empty one.
        if (recommendUser.getWorks() != null && recommendUser.getWorks().size() > 0) {
            holder.worksList.setVisibility(View.VISIBLE);
            // A new layout manager and a new adapter are made on each bind, so a recycled row
            // never keeps the previous user's works.
            GridLayoutManager manager = new GridLayoutManager(listener.getContext(), worksSpanCount);
            holder.worksList.setLayoutManager(manager);
            if (worksItemDecoration == null) {
                worksItemDecoration = new GridSpacingDecoration(worksSpanCount,
                        com.lcodecore.tkrefreshlayout.utils.DensityUtil.dp2px(listener.getContext(), 10.0F), true);
            }
            // A recycled row's grid already carries the decoration, and adding it again would
            // stack the spacing, so it is added only to a grid that has none.
            if (holder.worksList.getItemDecorationCount() == 0) {
                holder.worksList.addItemDecoration(worksItemDecoration);
            }
            UserWorkAdapter adapter = new UserWorkAdapter(listener.getContext(), recommendUser.getWorks());
            holder.worksList.setAdapter(adapter);
            adapter.setListener(new UserWorkAdapter.UserWorkListener() {
                @Override
                public void onWorkClick(Work work) {
                    Bundle bundle = new Bundle();
                    // The detail screen receives the work's id and music name under these two
                    // keys.
                    bundle.putString("workId", work.getWorkId());
                    bundle.putString("musicName", work.getMusicName());
                    ActivityNavigator.startActivity(listener.getContext() , WorkDetailActivity.class, bundle);
                }
            });
        } else {
            holder.worksList.setVisibility(View.GONE);
        }

        FollowAbleUser followAbleUser = new FollowAbleUser();
        followAbleUser.setId(recommendUser.getUserId());
        followAbleUser.setFollower(recommendUser.isIsFollower());
        followAbleUser.setFollowing(recommendUser.isIsFollowing());
        holder.followButton.bindUser(followAbleUser);
        holder.followButton.setOnFollowListener(new ButtonFollow.OnFollowListener() {
            @Override
            public void onUnfollowResult(FollowAbleUser user, boolean result) {
                if (result) {
                    recommendUser.setIsFollowing(false);
                }
            }

            @Override
            public void onFollowResult(FollowAbleUser user, boolean result) {
                // Only a successful follow reaches the listener; an unfollow just updates the
                // bean.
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

    }

    @Override
    public int getItemCount() {
        return users != null ? users.size() : 0;
    }

    public void setListener(UnfollowedUserListener listener) {
        this.listener = listener;
    }

    class UnfollowedUserViewHolder extends RecyclerView.ViewHolder {
        private TextView nicknameView;
        private ImageView avatarView;
        private TextView signatureView;
        private ButtonFollow followButton;
        private TextView recLabelView;
        private RecyclerView worksList;

        public UnfollowedUserViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.id_avatarIv);
            nicknameView = (TextView) itemView.findViewById(R.id.id_nicknameTv);
            signatureView = (TextView) itemView.findViewById(R.id.id_signatureTv);
            followButton = (ButtonFollow) itemView.findViewById(R.id.id_buttonFollow);
            recLabelView = (TextView) itemView.findViewById(R.id.id_recTv);
            worksList = (RecyclerView) itemView.findViewById(R.id.id_works_recyclerView);
        }
    }

    public interface UnfollowedUserListener {
        Context getContext();
        void onFollowed();
        void onUserClick(RecommendUser recommendUser);
    }
}
