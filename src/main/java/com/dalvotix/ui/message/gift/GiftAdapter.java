/*
 * Binds GiftFeed entries to RecyclerView rows and forwards taps on the row, avatar and reply text
 * to one GiftActionListener. The list is shared with the caller, not copied: addFeeds and
 * markAllRead change it in place. setFeeds and addFeeds do not redraw, so the caller follows them
 * with notifyDataChanged, while markAllRead redraws by itself.
 */
package com.dalvotix.ui.message.gift;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.GiftFeed;

import java.util.List;

/**
 * The gifts other users sent to the user's covers: who sent one, to which cover, unread ones
 * marked with a dot. A tap on the row opens the cover, on the avatar the sender, on reply a
 * comment to the sender.
 */
public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {

    /**
     * One callback per tap target, each given the feed of the tapped row.
     */
    public interface GiftActionListener {
        void onItemClick(GiftFeed gift);

        void onAvatarClick(GiftFeed gift);

        void onReplyClick(GiftFeed gift);
    }

    private final Context context;
    private List<GiftFeed> feeds;
    /**
     * Optional; taps are ignored while it is null.
     */
    private GiftActionListener listener;

    /**
     * Keeps the caller's list, so addFeeds and markAllRead change it too.
     */
    public GiftAdapter(Context context, List<GiftFeed> feeds) {
        this.context = context;
        this.feeds = feeds;
    }

    public void setListener(GiftActionListener listener) {
        this.listener = listener;
    }

    public List<GiftFeed> getFeeds() {
        return feeds;
    }

    /**
     * Replaces the list; notifyDataChanged redraws it.
     */
    public void setFeeds(List<GiftFeed> feeds) {
        this.feeds = feeds;
    }

    /**
     * Appends to whichever list is currently held, so a caller holding that list sees the new
     * entries too; nothing is redrawn.
     */
    public void addFeeds(List<GiftFeed> more) {
        feeds.addAll(more);
    }

    /**
     * Public wrapper around RecyclerView's final notifyDataSetChanged, called after setFeeds or
     * addFeeds.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Sets every held feed to read and redraws, which hides the dot on each row.
     */
    public void markAllRead() {
        for (GiftFeed feed : feeds) {
            feed.setIsRead(true);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftViewHolder(LayoutInflater.from(context).inflate(R.layout.news_gift_item, parent, false));
    }

    @Override
    public void onBindViewHolder(GiftViewHolder holder, int position) {
        // Final so the listeners below capture this row's feed; they are replaced at every bind,
        // so a recycled row reports its new feed.
        final GiftFeed feed = feeds.get(position);
        // The default round avatar shows until the sender's image has loaded.
        Glide.with(context).load(feed.getAvatar()).placeholder(R.drawable.default_avatar_round).into(holder.avatarView);
        holder.nicknameView.setText(feed.getNickname());
        // The cover's song name fills the format argument of the content string.
        holder.contentView.setText(context.getString(R.string.sp_gift_sent_to_cover, feed.getMusicName()));
        holder.unreadDot.setVisibility(feed.isIsRead() ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still receives taps.
                if (listener != null) listener.onItemClick(feed);
            }
        });
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAvatarClick(feed);
            }
        });
        holder.replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onReplyClick(feed);
            }
        });
    }

    /**
     * Looks up the five row views once per holder, so binding does no view lookups.
     */
    static class GiftViewHolder extends RecyclerView.ViewHolder {
        private final ImageView avatarView;
        private final ImageView unreadDot;
        private final TextView nicknameView;
        private final TextView contentView;
        private final TextView replyView;

        GiftViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.id_avatar);
            unreadDot = (ImageView) itemView.findViewById(R.id.id_messageNew);
            nicknameView = (TextView) itemView.findViewById(R.id.id_nickname);
            contentView = (TextView) itemView.findViewById(R.id.id_content);
            replyView = (TextView) itemView.findViewById(R.id.id_reply);
        }
    }
}
