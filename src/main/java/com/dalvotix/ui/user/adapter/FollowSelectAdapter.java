/*
 * Lists users each with a circular avatar, nickname and a select toggle, where the toggle's state
 * comes from whether the user's id appears in the checked list given at construction. Tapping the
 * toggle asks the ToggleListener whether the change is accepted and flips the view only when it
 * returns true, so the listener decides every change. setUsers replaces the displayed list without
 * notifying, so the caller triggers the refresh.
 */
package com.dalvotix.ui.user.adapter;

import android.content.Context;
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
import com.dalvotix.ormlite.model.User;

import java.util.ArrayList;
import java.util.List;

public class FollowSelectAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<FollowAbleUser> users = new ArrayList<>();
    /**
     * The list passed in by the caller, read on each bind to decide the toggle state.
     */
    private List<FollowAbleUser> checkedUsers;
    /**
     * One circle transformation shared by all avatar loads.
     */
    private CropCircleTransformation avatarTransform;
    private ToggleListener listener;

    public FollowSelectAdapter(Context context, List<FollowAbleUser> users,
                               ToggleListener listener) {
        this.context = context;
        this.checkedUsers = users;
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

    public void setUsers(List<FollowAbleUser> users) {
        this.users = users;
    }

    public UserHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_ciul, parent, false);
        return new UserHolder(view);
    }

    public void bindHolder(final UserHolder holder, int position) {
        final FollowAbleUser user = users.get(position);
        Glide.with(this.context)
            .load(user.getAvatar())
            .placeholder(R.drawable.default_avatar_round)
            .bitmapTransform(new com.bumptech.glide.load.Transformation[]{avatarTransform})
            .into(holder.avatarView);
        holder.nameView.setText(user.getNickName());
        // The toggle state is rebuilt from checkedUsers on each bind, so a recycled row never
        // keeps the previous user's state.
        holder.selectView.setSelected(isChecked(user.getId()));
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The requested state is the opposite of what the view shows now.
                boolean select = !holder.selectView.isSelected();
                if (listener.onToggle(user, select)) {
                    holder.selectView.setSelected(select);
                }
            }
        });
    }

    /**
     * Linear scan matching by id with equals, so a different object for the same user still
     * counts; with n checked users each bind makes up to n comparisons.
     */
    private boolean isChecked(String userId) {
        for (User user : checkedUsers) {
            if (user.getId().equals(userId)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    class UserHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;
        ImageView selectView;

        public UserHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            nameView = (TextView) itemView.findViewById(R.id.name);
            selectView = (ImageView) itemView.findViewById(R.id.select);
        }
    }

    public interface ToggleListener {
        /**
         * Return true to accept the change; false leaves the toggle as it was.
         */
        boolean onToggle(FollowAbleUser user, boolean select);
    }
}
