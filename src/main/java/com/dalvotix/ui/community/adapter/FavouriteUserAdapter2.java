/*
 * Shows users as avatar-only rows, loading each avatar through a Glide request manager and
 * circle-crop transformation supplied by the caller. Users are appended with addUsers and looked
 * up by position when a row is bound. A user with an avatar URL gets the circular crop with a
 * round placeholder, while one without gets the round default drawable directly.
 */
package com.dalvotix.ui.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.karaoke.boomsing.R;
import com.dalvotix.ormlite.model.User;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class FavouriteUserAdapter2 extends RecyclerView.Adapter<FavouriteUserAdapter2.FavouriteUserViewHolder> {

    private ArrayList<User> users = new ArrayList<User>() {
    };
    private LayoutInflater inflater;
    /**
     * Supplied by the caller together with the crop transformation; the same transformation object
     * is reused for every avatar load.
     */
    private RequestManager glide;
    private CropCircleTransformation transformation;
    private FavouriteUserListener listener;

    public FavouriteUserAdapter2(RequestManager glide, LayoutInflater inflater, CropCircleTransformation transformation) {
        this.glide = glide;
        this.inflater = inflater;
        this.transformation = transformation;
    }

    @Override
    public FavouriteUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.work_list_favourite_item, parent, false);
        FavouriteUserAdapter2.FavouriteUserViewHolder holder = new FavouriteUserAdapter2.FavouriteUserViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(FavouriteUserAdapter2.FavouriteUserViewHolder holder, int position) {
        final User user = users.get(position);
        // A null avatar skips the crop and loads the bundled round drawable instead; calling
        // into() in either branch replaces any earlier request on this ImageView, so a recycled
        // row does not keep showing the previous user's picture.
        if (user.getAvatar() != null) {
            glide.load(user.getAvatar())
                    .bitmapTransform(new Transformation[]{transformation})
                    .placeholder(R.drawable.default_avatar_round)
                    .into(holder.avatarView);
        } else {
            glide.load(Integer.valueOf(R.drawable.default_avatar_round))
                    .into(holder.avatarView);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClick(user);
                }
            }
        });
    }

    /**
     * Appends after the existing users; it calls no notify method itself.
     */
    public void addUsers(ArrayList<User> addedUsers) {
        users.addAll(addedUsers);

    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the base class, so every row shares one view type and one layout.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    class FavouriteUserViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private View rootView;

        public FavouriteUserViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.id_avatar);
            rootView = itemView;
        }
    }

    public interface FavouriteUserListener {
        void onUserClick(User user);
    }
}
