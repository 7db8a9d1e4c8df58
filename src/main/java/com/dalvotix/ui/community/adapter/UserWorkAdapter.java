/*
 * Shows a user's works as cells sized for a three-column grid, each with a cover, the music name,
 * a formatted play count, a half-transparent strip behind the name and a collaboration icon for
 * certain chorus types. The cell width is computed once in the constructor from the display width.
 * That width is reused as both the cover's height and Glide's decode size. A tap on a cell goes to
 * the optional listener along with the work.
 */
package com.dalvotix.ui.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.Work;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.utils.DensityUtils;

import java.util.List;

public class UserWorkAdapter extends RecyclerView.Adapter<UserWorkAdapter.UserWorkViewHolder> {
    private LayoutInflater inflater;
    private RequestManager glide;

    private List<Work> works;
    /**
     * In pixels; binding uses it as both the cover's height and the decode size.
     */
    private int itemWidth;
    private UserWorkListener listener;

    public UserWorkAdapter(Context context, List<Work> works) {
        this.inflater = LayoutInflater.from(context);
        this.glide = Glide.with(context);
        this.works = works;
        // The column count is fixed here rather than taken from the caller.
        computeItemWidth(context, 3);
    }

    @Override
    public UserWorkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.user_work_item, parent, false);
        UserWorkViewHolder holder = new UserWorkViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(UserWorkViewHolder holder, int position) {
        final Work work = works.get(position);
        glide.load(work.getCover())
                .dontTransform()
                .override(itemWidth, itemWidth)
                .placeholder(R.drawable.bitmap_square)
                .into(holder.coverView);
        holder.musicNameView.setText(work.getMusicName());
        // A new params object replaces the inflated one on each bind, giving the cover full width
        // and a height equal to itemWidth.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemWidth);
        holder.coverView.setLayoutParams(layoutParams);
        // 128 on Drawable's 0 to 255 alpha scale, about half opaque.
        holder.musicBackView.getBackground().setAlpha(128);
        // Chorus types 1 and 10 show the icon; any other type hides it, which also clears it on a
        // recycled row.
        if (work.getChorusType() == 1 || work.getChorusType() == 10) {
            holder.collabIcon.setVisibility(View.VISIBLE);
        } else {
            holder.collabIcon.setVisibility(View.GONE);
        }

        holder.playCountView.setText(CommonUtils.formatNumber(work.getListenNum()));
        holder.rootView.setOnClickListener(new View.OnClickListener() {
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
        return works == null ? 0 : works.size();
    }

    class UserWorkViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView coverView;
        private TextView musicNameView;
        private TextView playCountView;
        private View musicBackView;
        private ImageView collabIcon;

        public UserWorkViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            playCountView = (TextView) itemView.findViewById(R.id.id_uw_playNum);
            musicNameView = (TextView) itemView.findViewById(R.id.id_musicname);
            coverView = (ImageView) itemView.findViewById(R.id.id_cover);
            musicBackView = itemView.findViewById(R.id.id_musicBack);
            collabIcon = (ImageView) itemView.findViewById(R.id.id_collab_icon);
        }
    }

    // Cell size: screen width less a 10dp gap around every column, split across spanCount columns.
    private void computeItemWidth(Context context, int spanCount) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // For example, at 1080 pixels wide where 10dp converts to 30 pixels, (1080 − 30 × 4) / 3 =
        // 320; integer division drops any remainder.
        itemWidth = (outMetrics.widthPixels - DensityUtils.dipToPx(context, 10) * (spanCount + 1)) / spanCount;
    }

    public interface UserWorkListener {
        void onWorkClick(Work work);
    }

    public void setListener(UserWorkListener listener) {
        this.listener = listener;
    }
}
