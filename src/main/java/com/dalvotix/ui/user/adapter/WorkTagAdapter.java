/*
 * Shows works as tiles with a square cover, listen count, circle-cropped avatar and a play
 * control, and forwards taps to a WorkTagListener. The screen reports playback through
 * setPlayState, which stores the playing work id and player status and redraws all tiles.
 * bindPlayState then gives the matching tile a preparing indicator, a pause button or a play
 * button, and gives every other tile a play button. Each bind reports its position to
 * checkLoadMore from LoadMoreAdapter. release clears the context, after which binds return early.
 */
package com.dalvotix.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.MainApplication;
import com.dalvotix.bean.Work;
import com.dalvotix.utils.DisplayUtils;
import com.dalvotix.utils.ScreenUtil;
import com.dalvotix.view.player.IjkMediaService;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.ArrayList;
import java.util.List;

public class WorkTagAdapter extends LoadMoreAdapter<WorkTagAdapter.WorkTagViewHolder> {

    private Context context;
    private CropCircleTransformation avatarTransform;
    private List<Work> works = new ArrayList<>();
    private WorkTagListener listener;
    private String playingWorkId;
    /**
     * Read only when a tile's work id equals playingWorkId, so it is set together with that id
     * through setPlayState.
     */
    private IjkMediaService.Status playState;

    public WorkTagAdapter(Context context) {
        this.context = context;
        avatarTransform = new CropCircleTransformation(context);
    }

    public void setListener(WorkTagListener listener) {
        this.listener = listener;
    }

    public List<Work> getWorks() {
        return works;
    }

    /**
     * Empties the list in place without a redraw.
     */
    public void clearWorks() {
        works.clear();
    }

    @Override
    public WorkTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WorkTagViewHolder(LayoutInflater.from(context).inflate(R.layout.view_item_tag_work, parent, false));
    }

    @Override
    public void onBindViewHolder(WorkTagViewHolder holder, int position) {
        if (context == null) {
            return;
        }
        checkLoadMore(position);

        final Work work = works.get(position);
        // The cover box height is half of the screen width less 40 dp, so the cover is square when
        // the tile fills half the width. For example, a 1080 px screen with 40 dp as 120 px gives
        // 480.
        int width = (ScreenUtil.getScreenWidth(MainApplication.getInstance()) - DisplayUtils.dpToPx(MainApplication.getInstance(), 40.0F)) / 2;
        ViewGroup.LayoutParams params = holder.coverBox.getLayoutParams();
        params.height = width;

        holder.workName.setText(work.getMusicName());
        holder.listenNum.setText(work.getListenNum() + "");
        // 加载封面
        Glide.with(context)
                .load(work.getCover())
                .placeholder(R.drawable.bitmap_square)
                .into(holder.cover);

        // 加载头像
        Glide.with(context)
                .load(work.getAvatar())
                .placeholder(R.drawable.default_avatar_round)
                .bitmapTransform(avatarTransform)
                .into(holder.avatar);

        bindPlayState(work, holder);
        // The work is captured at bind time, so a tap reports the work this tile last showed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(work);
                }
            }
        });
    }

    private void bindPlayState(Work work, WorkTagViewHolder holder) {
        // A null playingWorkId matches no tile. Idle and pause both offer play, prepare shows the
        // loading image, and play offers pause; any other status leaves the tile as last bound.
        if (work.getWorkId().equals(playingWorkId)) {
            switch (playState) {
                case idle:
                    showPlayButton(work, holder);
                    break;
                case prepare:
                    showPreparing(holder);
                    break;
                case play:
                    showPauseButton(work, holder);
                    break;
                case pause:
                    showPlayButton(work, holder);
                    break;
                default:
                    break;
            }
        } else {
            showPlayButton(work, holder);
        }
    }

    private void showPreparing(WorkTagViewHolder holder) {
        holder.prepareButton.setVisibility(View.VISIBLE);
        holder.playButton.setVisibility(View.GONE);
        Glide.with(context)
                .load(R.drawable.loading)
                .into(holder.prepareButton);
        // Clears the listener left from a previous bind while the play button is hidden.
        holder.playButton.setOnClickListener(null);
    }

    private void showPauseButton(final Work work, WorkTagViewHolder holder) {
        holder.prepareButton.setVisibility(View.GONE);
        holder.playButton.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(R.drawable.pause_tag_work)
                .into(holder.playButton);
        // The tap is only routed to the listener with this work; the adapter's own state changes
        // only when setPlayState is called.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPause(work);
                }
            }
        });
    }

    private void showPlayButton(final Work work, WorkTagViewHolder holder) {
        holder.prepareButton.setVisibility(View.GONE);
        holder.playButton.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(R.drawable.play_tag_work)
                .into(holder.playButton);
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPlay(work);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return works.size();
    }

    /**
     * Keeps the caller's list, so addWorks and clearWorks later change it in place.
     */
    public void setWorks(List<Work> works) {
        this.works = works;
        notifyDataSetChanged();
    }

    public void release() {
        context = null;
    }

    /**
     * Appends without a redraw; new tiles appear when the caller refreshes the list.
     */
    public void addWorks(List<Work> works) {
        this.works.addAll(works);
    }

    /**
     * Each call redraws all tiles, so both the previously playing tile and the new one update.
     */
    public void setPlayState(String workId, IjkMediaService.Status playState) {
        this.playingWorkId = workId;
        this.playState = playState;
        notifyDataSetChanged();
    }

    class WorkTagViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private ImageView cover;
        private View coverBox;
        private TextView workName;
        private TextView listenNum;
        private ImageView playButton;
        private ImageView prepareButton;

        public WorkTagViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            cover = (ImageView) itemView.findViewById(R.id.cover);
            coverBox = itemView.findViewById(R.id.cover_box);
            workName = (TextView) itemView.findViewById(R.id.work_name);
            listenNum = (TextView) itemView.findViewById(R.id.listen_num);
            playButton = (ImageView) itemView.findViewById(R.id.play);
            prepareButton = (ImageView) itemView.findViewById(R.id.prepare);
        }
    }

    /**
     * Callbacks receive the Work itself rather than a position.
     */
    public interface WorkTagListener {
        void onPlay(Work work);
        void onPause(Work work);
        void onItemClick(Work work);
    }
}
