/*
 * Shows a user's works in a RecyclerView as one header row with a total count, followed by one
 * square-cover tile per work. Adapter position 0 is always the header, so every tile position is
 * shifted by one: binding uses position - 1 as the works index, clicks report the same shifted
 * index, and getItemCount adds one. The constructor computes the tile width once from the screen
 * width and the column count. That width is used both for the cover's layout height and for the
 * image load size. The header number comes only from setHeaderNumber and does not depend on how
 * many works are loaded.
 */
package com.dalvotix.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.MyWork;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.utils.DensityUtils;

import java.util.ArrayList;

public class MyWorkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both codes are compared in onCreateViewHolder, which builds a header holder for TYPE_HEADER
     * and a tile holder for TYPE_ITEM.
     */
    public static int TYPE_HEADER = 1;
    public static int TYPE_ITEM = 2;

    private ArrayList<MyWork> works;   // 作品数量内容
    private int headerNumber = 0;      // 作品总数量
    private LayoutInflater inflater;
    private RequestManager imageManager;
    private int itemWidth;       // item的宽度
    private OnItemClickListener listener;

    /**
     * col is the number of grid columns and must be at least 1, since computeItemWidth divides by
     * it. The works list is kept as given, so addWorks appends to the caller's list.
     */
    public MyWorkAdapter(Context context, ArrayList<MyWork> works,int col) {
        this.works = works;
        inflater = LayoutInflater.from(context);
        this.imageManager = Glide.with(context);
        computeItemWidth(context, col);
    }

    /**
     * Shown in the header row on its next bind; this setter does not redraw the list itself.
     */
    public void setHeaderNumber(int headerNumber) {
        this.headerNumber = headerNumber;
    }

    /**
     * Appends without notifying the RecyclerView, so new tiles appear only after the caller
     * triggers a refresh.
     */
    public void addWorks(ArrayList<MyWork> works) {
        this.works.addAll(works);
    }

    public ArrayList<MyWork> getWorks() {
        return works;
    }

    /**
     * Takes an index into works, not an adapter position; an index at or past the end yields null
     * instead of throwing.
     */
    public MyWork getWork(int pos) {
        if(pos >= works.size()){
            return null;
        }
        return works.get(pos);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is a header; every other position is a work tile.
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View headerView = inflater.inflate(R.layout.user_work_header, parent, false);
            return new HeaderViewHolder(headerView);
        } else if (viewType == TYPE_ITEM) {
            View normalView = inflater.inflate(R.layout.user_work_item, parent, false);
            return new MyWorkViewHolder(normalView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header writes headerNumber as text. For tiles, the adapter position is mapped back
        // to a works index: isHeader(0) is true, so position 3 binds works.get(2).
        if (isHeader(position)) {
            ((HeaderViewHolder) holder).numberText.setText(headerNumber + "");
        } else {
            // 获取列表的位置
            int pos = isHeader(0) ? position - 1 : position;
            // 获取数据
            MyWork work = works.get(pos);
            // 设置封面
            MyWorkViewHolder viewHolder = (MyWorkViewHolder) holder;
            // A null or empty cover URL loads the square placeholder directly, so a recycled
            // holder does not keep the previous work's cover. Both branches request an
            // itemWidth-square image.
            if (work.getCover() != null && !work.getCover().isEmpty()) {
                imageManager.load(work.getCover()).dontTransform().override(itemWidth, itemWidth).placeholder(R.drawable.bitmap_square).error(R.drawable.bitmap_square).into(viewHolder.cover);
            }else{
                imageManager.load(R.drawable.bitmap_square).dontTransform().override(itemWidth, itemWidth).into(viewHolder.cover);
            }

            // 设置音乐名字
            viewHolder.musicName.setText(work.getMusicName());
            // 设置播放次数
            viewHolder.playNum.setText(CommonUtils.formatNumber(work.getListenNum()) + "");
            // 设置图片封面尺寸
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemWidth);
            // Fixes the cover height to itemWidth while the width fills the parent, which keeps
            // each tile square.
            viewHolder.cover.setLayoutParams(layoutParams);
            // 设置音乐名字背景半透明
            viewHolder.musicBack.getBackground().setAlpha(128);
            // 是否私密
            if (work.isIsPrivate()) {
                // Each branch sets visibility explicitly because holders are recycled and would
                // otherwise keep the previous tile's label or icon.
                viewHolder.privateLabel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.privateLabel.setVisibility(View.GONE);
            }
            // 是否合唱作品
            if (work.getChorusType() == 10) {
                viewHolder.collabIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.collabIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return works.size() + 1; // 这里必须加上1，原因是要算上header
    }

    /**
     * Splits the screen width into col equal tiles after removing the gaps. Example: a 1080 px
     * screen with 30 px gaps and col = 2 gives (1080 - 90) / 2 = 495 px.
     */
    private void computeItemWidth(Context context, int col) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        // 每列之间及两侧共 col + 1 个间距
        int space = DensityUtils.dpToPx(context, 10.0F);
        this.itemWidth = (screenWidth - (space * (col + 1))) / col;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public boolean isHeader(int pos) {
        return pos == 0;
    }

    // 头部的viewHolder
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView numberText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.id_number_tv);
        }
    }

    // 作品viewHolder
    class MyWorkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView playNum;      // 播放次数
        private TextView musicName;    // 音乐名字
        private ImageView cover;        // 图片封面
        private ImageView collabIcon;   // 合唱图标
        private RelativeLayout coverBox;// 图片容器
        private View musicBack;        // 音乐名字背景
        private LinearLayout privateLabel;// 私密标签

        public MyWorkViewHolder(View itemView) {
            super(itemView);
            playNum = (TextView) itemView.findViewById(R.id.id_uw_playNum);
            musicName = (TextView) itemView.findViewById(R.id.id_musicname);
            cover = (ImageView) itemView.findViewById(R.id.id_cover);
            coverBox = (RelativeLayout) itemView.findViewById(R.id.id_uw_coverBox);
            musicBack = itemView.findViewById(R.id.id_musicBack);
            privateLabel = (LinearLayout) itemView.findViewById(R.id.id_privateLl);
            collabIcon = (ImageView) itemView.findViewById(R.id.id_collab_icon);

            // The whole tile is the click target. The header row registers no listener, so it
            // never reaches OnItemClickListener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Reports the works index, not the adapter position. For example, the tile at
                // layout position 1 reports 0, matching getWork(0). The listener is read at click
                // time, so one set after binding still takes effect.
                listener.onItemClick(view, isHeader(0) ? getLayoutPosition() - 1 : getLayoutPosition());
            }
        }
    }

    /**
     * Receives the clicked tile view and its index into works.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
