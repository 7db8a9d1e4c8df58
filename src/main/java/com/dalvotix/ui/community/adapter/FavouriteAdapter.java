/*
 * Lists favourite users from a FavouriteUserResponse as rows with a circular avatar, nickname and
 * signature, passing row taps to an optional OnFavouriteClickListener. The adapter keeps its own
 * list, grown only by addFavourites and exposed live by getFavourites; neither method notifies
 * RecyclerView, so the caller must do so after adding. Each bind fills the row from its list entry
 * and clears a text field when the entry has no value for it.
 */
package com.dalvotix.ui.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.FavouriteUserResponse;

import java.util.ArrayList;

public class FavouriteAdapter extends RecyclerView.Adapter {
    private ArrayList<FavouriteUserResponse.FavouritesBean> favourites = new ArrayList<>();
    private RequestManager requestManager;
    private CropCircleTransformation transformation;
    private OnFavouriteClickListener listener;
    private LayoutInflater inflater;
    private View footerView;

    public FavouriteAdapter(Context context) {
        this.requestManager = Glide.with(context);
        this.transformation = new CropCircleTransformation(context);
        this.inflater = LayoutInflater.from(context);
    }

    public ArrayList<FavouriteUserResponse.FavouritesBean> getFavourites() {
        return favourites;
    }

    /**
     * Appends after the existing entries, with no duplicate check and no notify call.
     */
    public void addFavourites(ArrayList<FavouriteUserResponse.FavouritesBean> newFavourites) {
        favourites.addAll(newFavourites);
    }

    @Override
    public FavouriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses favourite_user_item; viewType is ignored because getItemViewType returns
        // the single default type.
        View view = inflater.inflate(R.layout.favourite_user_item, parent, false);
        FavouriteViewHolder holder = new FavouriteViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, final int position) {
        FavouriteViewHolder holder = (FavouriteViewHolder) baseHolder;
        FavouriteUserResponse.FavouritesBean favourite = favourites.get(position);
        // A null avatar loads the default drawable directly without CropCircleTransformation.
        if (favourite.getAvatar() != null) {
            requestManager
                    .load(favourite.getAvatar())
                    .bitmapTransform(transformation)
                    .placeholder(R.drawable.default_avatar)
                    .into(holder.avatarView);
        } else {
            requestManager
                    .load(R.drawable.default_avatar)
                    .into(holder.avatarView);
        }
        // Null nickname and signature are replaced with empty text, so a recycled row does not
        // keep the previous entry's strings.
        if (favourite.getNickname() != null) {
            holder.nicknameView.setText(favourite.getNickname());
        } else {
            holder.nicknameView.setText("");
        }
        if (favourite.getSignature() != null) {
            holder.signatureView.setText(favourite.getSignature());
        } else {
            holder.signatureView.setText("");
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, a tap does nothing.
                if (listener != null) {
                    // The entry is fetched at tap time, at the position captured when the row was
                    // bound.
                    listener.onFavouriteClick(favourites.get(position));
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
            footerView.setVisibility(favourites != null && favourites.size() <= 0 ? View.VISIBLE : View.INVISIBLE);
        }
        return favourites != null ? favourites.size() : 0;
    }

    public void setOnFavouriteClickListener(OnFavouriteClickListener listener) {
        this.listener = listener;
    }
    public interface OnFavouriteClickListener {
        void onFavouriteClick(FavouriteUserResponse.FavouritesBean favourite);
    }
    class FavouriteViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nicknameView;
        private TextView signatureView;
        private View rootView;

        public FavouriteViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.id_avatarUri);
            nicknameView = (TextView) itemView.findViewById(R.id.id_nickname);
            signatureView = (TextView) itemView.findViewById(R.id.id_sign);
            // The inflated item view itself is kept as the tap target instead of a looked-up
            // child, so the whole row responds to taps.
            this.rootView = itemView;
        }
    }
}
