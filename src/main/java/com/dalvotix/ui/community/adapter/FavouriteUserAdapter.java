/*
 * Shows a list of collab works where each row holds the author's nickname, how long ago the work
 * was published, and a circular avatar. Callers fill the list through addWorks and register a
 * CollabListener. At bind time each row's click handlers capture that row's work and report it to
 * whichever listener is set when the click happens, so the listener can be set before or after
 * binding.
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
import com.karaoke.boomsing.R;
import com.dalvotix.bean.CollabsData;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.utils.MiscUtils;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.ArrayList;
import java.util.List;

public class FavouriteUserAdapter extends RecyclerView.Adapter<FavouriteUserAdapter.CollabViewHolder> {
    /**
     * Starts empty and only grows through addWorks. getWorks hands out this same instance, so
     * changes made through it change what the adapter shows.
     */
    private List<CollabsData.CollabWork> works = new ArrayList<>();
    private com.bumptech.glide.RequestManager imageLoader;
    private CropCircleTransformation circleTransform;
    private LayoutInflater inflater;
    private CollabListener listener;

    public FavouriteUserAdapter(Context context) {
        imageLoader = Glide.with(context);
        circleTransform = new CropCircleTransformation(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends only and does not notify the RecyclerView, so the caller must trigger a refresh
     * after adding. A null argument makes addAll throw.
     */
    public void addWorks(List<CollabsData.CollabWork> list) {
        works.addAll(list);
    }

    public List<CollabsData.CollabWork> getWorks() {
        return works;
    }

    @Override
    public CollabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CollabViewHolder holder, int position) {
        bindWorkHolder(holder, position);
    }

    public CollabViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.favourite_user_item, parent, false);
        return new CollabViewHolder(itemView);
    }

    public void bindWorkHolder(CollabViewHolder holder, int position) {
        // Held in a final local so the click handlers created below report the work bound at this
        // position, not whatever the holder shows after it is recycled.
        final CollabsData.CollabWork work = works.get(position);
        holder.nickname.setText(work.getAuthor().getNickName());
        holder.sign.setText(MiscUtils.getTimeAgo(work.getPublishedTimestamp()));
        // This list never shows the turn icon, so it is hidden on every bind.
        holder.turnIcon.setVisibility(View.GONE);
        // With no author, the default avatar resource id is loaded instead of a URL. The same
        // drawable is the placeholder while a remote avatar loads, and both go through the circle
        // crop.
        imageLoader.load(work.getAuthor() != null ? work.getAuthor().getAvatar() : Integer.valueOf(R.drawable.default_avatar))
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{circleTransform})
                .placeholder(R.drawable.default_avatar)
                .into(holder.avatar);
        // Row taps reach the listener and log the analytics event only when a listener is set, so
        // no event is logged without one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWorkTouch(work);
                    AnalyticsTracker.logEvent("collab_list_touch");
                }
            }
        });
        // The avatar has its own handler and takes the tap itself, so an avatar tap calls
        // onWorkAvatarClick instead of the row's onWorkTouch.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWorkAvatarClick(work);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 if the list is null.
        return works == null ? 0 : works.size();
    }

    public void setCollabListener(CollabListener listener) {
        this.listener = listener;
    }

    /**
     * Separates taps on the avatar from taps elsewhere on the row.
     */
    public interface CollabListener {
        void onWorkAvatarClick(CollabsData.CollabWork work);

        void onWorkTouch(CollabsData.CollabWork work);
    }

    /**
     * Looks up the child views once at inflation so that binding does no view searches.
     */
    class CollabViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView nickname;
        private TextView sign;
        private View itemView;
        private ImageView turnIcon;

        public CollabViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.id_avatarUri);
            nickname = (TextView) itemView.findViewById(R.id.id_nickname);
            sign = (TextView) itemView.findViewById(R.id.id_sign);
            turnIcon = (ImageView) itemView.findViewById(R.id.id_turnIv);
            this.itemView = itemView;
        }
    }
}
