/*
 * Shows users as circular avatars, each with a delete control that hands that user to the
 * RemoveListener. The delete tap only calls the listener; no method here changes the adapter's
 * list.
 */
package com.dalvotix.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.FollowAbleUser;

import java.util.ArrayList;
import java.util.List;

public class RemovableUserAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<FollowAbleUser> users = new ArrayList<>();
    private CropCircleTransformation avatarTransform;
    private RemoveListener listener;

    public RemovableUserAdapter(Context context, List<FollowAbleUser> users, RemoveListener listener) {
        this.context = context;
        // Keeps the caller's list, replacing the empty default, so changes made to that list show
        // after a notify.
        this.users = users;
        this.listener = listener;
        this.avatarTransform = new CropCircleTransformation(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((UserHolder) holder, position);
    }

    public UserHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_cis, parent, false);
        return new UserHolder(view);
    }

    public void bindHolder(UserHolder holder, int position) {
        final FollowAbleUser user = users.get(position);
        // A round default avatar shows while loading, and the shared circle transform crops the
        // result.
        Glide
            .with(context)
            .load(user.getAvatar())
            .placeholder(R.drawable.default_avatar_round)
            .bitmapTransform(new com.bumptech.glide.load.Transformation[]{avatarTransform})
            .into(holder.avatarView);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so the constructor must be given
                // one; it receives the user captured at bind time.
                listener.onRemove(user);
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    class UserHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        View deleteView;

        public UserHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            deleteView = itemView.findViewById(R.id.delete);
        }
    }

    public interface RemoveListener {
        void onRemove(FollowAbleUser user);
    }
}
