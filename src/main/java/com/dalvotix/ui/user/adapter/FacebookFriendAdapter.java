/*
 * Lists users with a circular avatar, nickname, the name from getFacebookName and a follow button
 * bound to that user; tapping a row opens that user's home screen. setUsers swaps in a new list
 * and rebinds all rows, and until it is called the adapter has no rows.
 */
package com.dalvotix.ui.user.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.view.ButtonFollow;

import java.util.List;

public class FacebookFriendAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<FollowAbleUser> users;

    public FacebookFriendAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the reference; null is tolerated because getItemCount treats it as empty.
     */
    public void setUsers(List<FollowAbleUser> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FacebookHolder) holder, position);
    }

    public FacebookHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_facebook_friends, null);
        return new FacebookHolder(view);
    }

    public void bindHolder(FacebookHolder holder, int position) {
        final FollowAbleUser user = users.get(position);
        // A circle crop is applied to each avatar; the transformation object is built anew on
        // every bind.
        Glide
            .with(this.context)
            .load(user.getAvatar())
            .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new CropCircleTransformation(this.context)})
            .into(holder.avatarView);
        holder.nameView.setText(user.getNickName());
        holder.facebookNameView.setText(user.getFacebookName());
        // The follow button receives the whole user object and sets up its own state from it.
        holder.followButton.bindUser(user);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user home screen receives the id under the key "userId".
                Bundle bundle = new Bundle();
                bundle.putString("userId", user.getId());
                ActivityNavigator.openUserHome(context, bundle);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list before the first setUsers yields zero rows instead of failing.
        return users == null ? 0 : users.size();
    }

    class FacebookHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView facebookNameView;
        private ButtonFollow followButton;

        public FacebookHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            nameView = (TextView) itemView.findViewById(R.id.name);
            facebookNameView = (TextView) itemView.findViewById(R.id.facebook_name);
            followButton = (ButtonFollow) itemView.findViewById(R.id.button_follow);
        }
    }
}
