/*
 * Lists collaboration works under one header row showing a count, with position 0 reserved for the
 * header and position n mapped to works index n-1. Each work row shows the join count, song name,
 * cover and a join button, plus an invite control when showInvite was set at construction, and
 * each tap is routed to the CollabListener if one is set. setCount updates the header number and
 * rebinds all rows; addWorks appends to the same list the adapter reads from.
 */
package com.dalvotix.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.CollabsData;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.view.SingButton;

import java.util.ArrayList;
import java.util.List;

public class CollabsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static int TYPE_HEADER = 1;
    public static int TYPE_ITEM = 2;
    /**
     * The caller's list itself; addWorks and getWorks act on it directly.
     */
    private List<CollabsData.CollabWork> works;
    private boolean showInvite;
    private LayoutInflater inflater;
    private com.bumptech.glide.RequestManager imageLoader;
    /**
     * Number shown in the header; set through setCount and zero until then.
     */
    private int count;
    /**
     * Cover edge in pixels, converted from 57dp once so every image request resizes to the same
     * square.
     */
    private int coverSize;
    private String joinText;
    private CollabListener listener;

    public CollabsAdapter(Context context, ArrayList<CollabsData.CollabWork> works, boolean showInvite) {
        this.works = works;
        this.showInvite = showInvite;
        this.imageLoader = Glide.with(context);
        this.inflater = LayoutInflater.from(context);
        // Read once and appended after the formatted chorus count, separated by a space, on every
        // bind.
        this.joinText = context.getString(R.string.sp_joins);
        this.coverSize = DensityUtils.dpToPx(context, 57.0F);
    }

    public void addWorks(List<CollabsData.CollabWork> works) {
        this.works.addAll(works);
    }

    public List<CollabsData.CollabWork> getWorks() {
        return works;
    }

    public void setCount(int count) {
        this.count = count;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header; isHeader uses the same test.
        if (position == 0) {
            return TYPE_HEADER;
        }

        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.my_collabs_header, parent, false);
            return new HeaderHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.work_item_simple, parent, false);
            return new WorkHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(isHeader(position)) {
            ((HeaderHolder)holder).countView.setText(count + "");
            return;
        }

        WorkHolder workHolder = (WorkHolder)holder;
        // Position 1 is the first work because position 0 is the header.
        final CollabsData.CollabWork work = works.get(position - 1);
        workHolder.numberView.setText(CommonUtils.formatNumber(work.getChorusCount()) + " " + joinText);

        workHolder.musicNameView.setText(work.getMusicName());
        // Rank is never shown here and join always is, which resets whatever a recycled row
        // carried.
        workHolder.rankView.setVisibility(View.GONE);
        workHolder.joinButton.setVisibility(View.VISIBLE);
        // The button reports onJoinClick, while a tap elsewhere on the row reports onWorkClick through
        // rootView below.
        workHolder.joinButton.setSingButtonListener(new SingButton.SingButtonListener() {
            @Override
            public void onButtonClick(View view) {
                if (listener != null) {
                    listener.onJoinClick(work);
                }
            }
        });

        // inviteView serves as the invite control only when showInvite is set. Otherwise it is
        // hidden, so a recycled row never shows an invite control.
        if (showInvite) {
            workHolder.inviteView.setVisibility(View.VISIBLE);
            workHolder.inviteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onInviteClick(work);
                    }
                }
            });
        } else {
            workHolder.inviteView.setVisibility(View.GONE);
        }

        // The last work sits at position works.size() because of the header offset: with 3 works
        // it is position 3, and its divider gets zero margins; other rows get back the layout's
        // own margins saved in the holder, since a recycled holder may still carry the zeroed
        // ones.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) workHolder.dividerView.getLayoutParams();
        if (works.size() == position) {
            lp.setMargins(0,0,0,0);
        } else {
            int[] m = workHolder.dividerMargins;
            lp.setMargins(m[0], m[1], m[2], m[3]);
        }
        workHolder.dividerView.setLayoutParams(lp);
        //设置作品封面
        this.imageLoader
            .load(work.getCover() != null ? work.getCover() : R.drawable.bitmap_square)
            .placeholder(R.drawable.bitmap_square)
            .override(coverSize, coverSize)
            .into(workHolder.coverView);
        workHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWorkClick(work);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so the header row appears even when the list is null or
        // empty.
        return (this.works == null ? 0 : this.works.size()) + 1;
    }

    public void setListener(CollabListener listener) {
        this.listener = listener;
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView countView;

        public HeaderHolder(View itemView) {
            super(itemView);
            countView = (TextView) itemView.findViewById(R.id.id_number_tv);
        }
    }

    class WorkHolder extends RecyclerView.ViewHolder {
        private TextView numberView,   // 数字
                            musicNameView,   // 歌名
                            rankView;        // 排名
        private SingButton joinButton;
        private ImageView coverView;   // 封面
        private View inviteView;
        private View dividerView;
        /**
         * Margins read from the inflated layout once, in left, top, right, bottom order, so
         * onBindViewHolder can restore them after zeroing.
         */
        private int[] dividerMargins;
        private View rootView;

        public WorkHolder(View v) {
            super(v);
            coverView = (ImageView) v.findViewById(R.id.avatarIv);
            rankView = (TextView) v.findViewById(R.id.rankTv);
            numberView = (TextView) v.findViewById(R.id.numberTv);
            musicNameView = (TextView) v.findViewById(R.id.nicknameTv);
            joinButton = (SingButton) v.findViewById(R.id.joinTv);
            inviteView = v.findViewById(R.id.inviteTv);
            dividerView = v.findViewById(R.id.id_divide);
            RelativeLayout.LayoutParams dlp = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
            dividerMargins = new int[]{dlp.leftMargin, dlp.topMargin, dlp.rightMargin, dlp.bottomMargin};
            // The whole row; its click reports onWorkClick.
            rootView = v;
        }
    }

    public boolean isHeader(int position) {
        return position == 0;
    }

    public interface CollabListener {
        void onJoinClick(CollabsData.CollabWork work);
        void onInviteClick(CollabsData.CollabWork work);
        void onWorkClick(CollabsData.CollabWork work);
    }
}
