/*
 * Shows a feed of recommended messages in two row layouts. Music and work sheet items get a cover,
 * title, summary and a view-more label. New music and new work items get a one-line title and a
 * time. getItemViewType maps each item's type string to one of four ints, and onCreateViewHolder
 * picks the layout from that int. onBindViewHolder works out the same int again and casts the
 * holder to match. The cover size comes once from the screen width in the constructor.
 */
package com.dalvotix.ui.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.ormlite.model.MessageRecommend;
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.utils.MiscUtils;
import com.dalvotix.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class NewsAnnouncementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<MessageRecommend> items;
    private com.bumptech.glide.RequestManager imageLoader;
    private LayoutInflater inflater;
    /**
     * Screen width minus 30 dp. Every cover is drawn at this width.
     */
    private int contentWidth;
    private int coverHeight;
    private MessageClickListener listener;
    /**
     * Four type codes, but only two layouts: the two sheet codes share one holder and the two
     * new-item codes share the other.
     */
    private final int typeMusicSheet = 1;
    private final int typeWorkSheet = 2;
    private final int typeNewMusic = 3;
    private final int typeNewWork = 4;
    private String viewSongsLabel;
    private String viewCoversLabel;

    public NewsAnnouncementAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        imageLoader = Glide.with(context);
        contentWidth = ScreenUtil.getScreenWidth(context) - DensityUtils.dip2px(context, 30.0F);
        // Keeps a fixed cover ratio using integer math. For a 1080 px screen where dip2px(30)
        // returns 90, contentWidth is 990 and coverHeight is 990 * 130 / 288 = 446.
        coverHeight = contentWidth * 130 / 288;
        items = new ArrayList<>();
        viewSongsLabel = context.getString(R.string.sp_view_songs);
        viewCoversLabel = context.getString(R.string.sp_view_covers);
    }

    /**
     * Appends without notifying. After setItems this also changes the list the caller passed in.
     */
    public void addItems(List<MessageRecommend> list) {
        items.addAll(list);
    }

    /**
     * Keeps the caller's list by reference. It must not be null, since getItemCount calls size on
     * it directly.
     */
    public void setItems(List<MessageRecommend> list) {
        items = list;
    }

    public List<MessageRecommend> getItems() {
        return items;
    }

    /**
     * Unrecognized type strings fall back to the music sheet layout. getType must be non-null
     * because equals is called on it.
     */
    @Override
    public int getItemViewType(int position) {
        MessageRecommend announcement = items.get(position);
        if (announcement.getType().equals("music_sheet")) {
            return typeMusicSheet;
        } else if (announcement.getType().equals("work_sheet")) {
            return typeWorkSheet;
        } else if (announcement.getType().equals("new_music")) {
            return typeNewMusic;
        } else if (announcement.getType().equals("new_work")) {
            return typeNewWork;
        }
        return typeMusicSheet;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == typeMusicSheet || viewType == typeWorkSheet) {
            return new AnnouncementViewHolder(inflater.inflate(R.layout.community_news_announcement_item, parent, false));
        } else if (viewType == typeNewMusic || viewType == typeNewWork) {
            return new MusicViewHolder(inflater.inflate(R.layout.community_news_announcement_music_item, parent, false));
        }
        return new AnnouncementViewHolder(inflater.inflate(R.layout.community_news_announcement_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Recomputing the type from the same item means the cast below matches the holder that
        // onCreateViewHolder built for this type.
        int viewType = getItemViewType(position);
        final MessageRecommend item = items.get(position);
        if (viewType == typeMusicSheet || viewType == typeWorkSheet) {
            AnnouncementViewHolder viewHolder = (AnnouncementViewHolder) holder;
            viewHolder.date.setText(MiscUtils.getTimeAgo(item.getCreatedTimestamp()));
            viewHolder.title.setText(item.getPayload().getTitle());
            viewHolder.summary.setText(item.getPayload().getText());
            // The cover is given fixed params on each bind, so its size does not depend on the
            // loaded image.
            viewHolder.cover.setLayoutParams(new LinearLayout.LayoutParams(contentWidth, coverHeight));
            if (item.getPayload().getCover() != null) {
                imageLoader.load(item.getPayload().getCover())
                        .placeholder(R.drawable.bitmap_announcement)
                        .into(viewHolder.cover);
            } else {
                // Without a cover URL the placeholder drawable itself is loaded by resource id.
                imageLoader.load(R.drawable.bitmap_announcement)
                        .into(viewHolder.cover);
            }
            // The label tells the user whether the sheet opens songs or covers.
            if (item.getType().equals("music_sheet")) {
                viewHolder.viewMoreText.setText(viewSongsLabel);
            } else if (item.getType().equals("work_sheet")) {
                viewHolder.viewMoreText.setText(viewCoversLabel);
            }
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMessageClick(item);
                    }
                }
            });
        } else if (viewType == typeNewMusic || viewType == typeNewWork) {
            MusicViewHolder viewHolder = (MusicViewHolder) holder;
            // The title is the payload text with ">>" appended.
            viewHolder.title.setText(item.getPayload().getText() + ">>");
            viewHolder.date.setText(MiscUtils.getTimeAgo(item.getCreatedTimestamp()));
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMessageClick(item);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(MessageClickListener listener) {
        this.listener = listener;
    }

    public interface MessageClickListener {
        void onMessageClick(MessageRecommend item);
    }

    class AnnouncementViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView date;
        private TextView title;
        private TextView summary;
        private TextView viewMoreText;
        private LinearLayout container;

        public AnnouncementViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.id_cover);
            date = (TextView) itemView.findViewById(R.id.id_date);
            title = (TextView) itemView.findViewById(R.id.id_title);
            summary = (TextView) itemView.findViewById(R.id.id_summary);
            viewMoreText = (TextView) itemView.findViewById(R.id.id_viewMoreTv);
            container = (LinearLayout) itemView.findViewById(R.id.id_containerLl);
        }
    }

    class MusicViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private LinearLayout container;
        private TextView date;

        public MusicViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.id_title);
            container = (LinearLayout) itemView.findViewById(R.id.id_containerLl);
            date = (TextView) itemView.findViewById(R.id.id_date);
        }
    }
}
