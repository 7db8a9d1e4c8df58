/*
 * Shows FollowAbleUser entries as rows with a circular avatar, a nickname and a follow button, and
 * reports row taps to an optional OnFanClickListener. The adapter owns its list from construction;
 * callers fill it with addUsers, empty it with clearUsers or read it live through getUsers, and
 * none of these notify RecyclerView, so the caller must do so afterwards. On the row of the user
 * that UserSession reports as current, the follow button is hidden.
 */
package com.dalvotix.ui.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.session.UserSession;
import com.dalvotix.view.ButtonFollow;

import java.util.ArrayList;
import java.util.List;

public class FanAdapter extends RecyclerView.Adapter {
    private ArrayList<FollowAbleUser> users = new ArrayList<>();
    private RequestManager requestManager;
    private CropCircleTransformation transformation;
    private OnFanClickListener listener;
    private LayoutInflater inflater;
    private View footerView;

    public FanAdapter(Context context) {
        this.requestManager = Glide.with(context);
        this.transformation = new CropCircleTransformation(context);
        this.inflater = LayoutInflater.from(context);
    }
    public ArrayList<FollowAbleUser> getUsers() {
        return users;
    }

    /**
     * Appends in order after the existing entries; nothing filters out a user that is added twice.
     */
    public void addUsers(List<FollowAbleUser> newUsers) {
        users.addAll(newUsers);
    }

    public void clearUsers() {
        users.clear();
    }
    @Override
    public FanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses fan_item_simple, and viewType is never consulted because getItemViewType
        // returns the single default type.
        View view = inflater.inflate(R.layout.fan_item_simple, parent, false);
        FanViewHolder holder = new FanViewHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, final int position) {
        FanViewHolder holder = (FanViewHolder) baseHolder;
        FollowAbleUser user = users.get(position);
        // A null avatar loads the default drawable directly without CropCircleTransformation.
        if (user.getAvatar() != null) {
            requestManager
                    .load(user.getAvatar())
                    .bitmapTransform(transformation)
                    .placeholder(R.drawable.default_avatar)
                    .into(holder.avatarView);
        } else {
            requestManager
                    .load(R.drawable.default_avatar)
                    .into(holder.avatarView);
        }
        // Text is set on both branches because holders are recycled; without the empty string, a
        // null nickname would leave the previous row's name showing.
        if (user.getNickName() != null) {
            holder.nicknameView.setText(user.getNickName());
        } else {
            holder.nicknameView.setText("");
        }

        // INVISIBLE keeps the button's space so rows line up, and the else branch must set VISIBLE
        // again because a recycled holder may have been hidden for the current user.
        if (UserSession.getInstance().isCurrentUser(user.getId())) {
            holder.followButton.setVisibility(View.INVISIBLE);
        } else {
            holder.followButton.setVisibility(View.VISIBLE);
            // bindUser runs only for other users, so the follow button is never bound to the
            // signed-in user's own entry.
            holder.followButton.bindUser(user);
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional; with none set, a row tap does nothing.
                if (listener != null) {
                    // The user is read from the list at tap time, at the position captured when
                    // the row was bound.
                    listener.onUserClick(users.get(position));
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        if (footerView != null) {
            footerView.setVisibility(users != null && users.size() <= 0 ? View.VISIBLE : View.INVISIBLE);
        }
        return users != null ? users.size() : 0;
    }

    public void setOnFanClickListener(OnFanClickListener listener) {
        this.listener = listener;
    }

    public interface OnFanClickListener {
        void onUserClick(FollowAbleUser user);
    }
    class FanViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nicknameView;
        private ButtonFollow followButton;
        private RelativeLayout rootView;

        public FanViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.id_avatarUri);
            nicknameView = (TextView) itemView.findViewById(R.id.id_nickname);
            followButton = (ButtonFollow) itemView.findViewById(R.id.id_buttonFollow);
            rootView = (RelativeLayout) itemView.findViewById(R.id.id_rootview);
        }
    }
}
