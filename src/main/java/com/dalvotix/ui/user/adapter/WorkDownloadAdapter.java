/*
 * Lists a user's work downloads, showing finished ones as selectable rows with their file size and
 * unfinished ones as progress rows. Row state comes from fields set by the screen. currentWorkId
 * and progress mark the one download shown with live progress, selectionMode from
 * SelectableAdapter collapses unfinished rows, and playingWorkId with playing marks the playing
 * row. The items list, selection handling and listener come from SelectableAdapter; this class
 * adds retry and cancel callbacks through DownloadActionListener. The player callbacks update the
 * play fields and redraw all rows.
 */
package com.dalvotix.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.ormlite.model.WorkDownload;
import com.dalvotix.utils.FormatUtil;
import com.dalvotix.view.twinklingRefreshLayoutSupply.EqualizerLoadingView;
import com.dalvotix.view.player.IjkMediaService;

import java.util.ArrayList;
import java.util.List;

public class WorkDownloadAdapter extends SelectableAdapter<WorkDownload, WorkDownloadAdapter.WorkDownloadViewHolder, WorkDownloadAdapter.DownloadActionListener> {

    private Context context;
    /**
     * Value applied to the progress bar of the currentWorkId row only.
     */
    private int progress = 0;
    /**
     * Work id of the download whose bar shows live progress; set by setDownloads and by the retry
     * button.
     */
    private String currentWorkId;
    /**
     * Decides whether the playingWorkId row animates its equalizer; playingWorkId stays set while
     * paused.
     */
    private boolean playing = false;
    private String playingWorkId;

    public WorkDownloadAdapter(Context context) {
        this.context = context;
    }

    @Override
    public WorkDownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WorkDownloadViewHolder(LayoutInflater.from(context).inflate(R.layout.view_item_work_download, parent, false));
    }

    @Override
    public void onBindViewHolder(WorkDownloadViewHolder holder, int position) {
        final WorkDownload download = items.get(position);
        Glide.with(context)
                .load(download.getCover())
                .placeholder(R.drawable.cover_placeholder)
                .into(holder.cover);

        holder.musicName.setText(download.getMusicName());
        holder.nickName.setText(download.getNickname());
        bindDownloadState(download, holder, position);
        updatePlayState(download, holder);
    }

    /**
     * The playing row keeps its equalizer visible whether playing or paused. start and stop run
     * only when the state changes, so a running animation is not restarted on every redraw. A null
     * playingWorkId matches no row.
     */
    private void updatePlayState(WorkDownload download, WorkDownloadViewHolder holder) {
        // 设置正在播放的状态
        if (download.getWorkId().equals(playingWorkId)) {
            holder.musicName.setSelected(true);
            holder.equalizer.setVisibility(View.VISIBLE);
            if (playing) {
                if (!holder.equalizer.isAnimating()) {
                    holder.equalizer.start();
                }
            } else {
                if (holder.equalizer.isAnimating()) {
                    holder.equalizer.stop();
                }
            }
        } else {
            holder.musicName.setSelected(false);
            holder.equalizer.setVisibility(View.GONE);
        }
    }

    private void bindDownloadState(final WorkDownload download, final WorkDownloadViewHolder holder, int position) {
        // Restores the natural height first, since an earlier bind in selection mode may have
        // collapsed this recycled holder to 0.
        holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (download.getResourceDownloaded()) {
            // 已下载完毕的状态
            bindSelection(holder, download);
            holder.fileSize.setVisibility(View.VISIBLE);
            holder.progressInfo.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.fileSize.setText(FormatUtil.formatFileSize(download.getResourceFileSize()));
            // The last row swaps the short divider for the long one.
            if (position == items.size() - 1) {
                // 最后一笔
                holder.lineShort.setVisibility(View.GONE);
                holder.lineLong.setVisibility(View.VISIBLE);
            } else {
                holder.lineShort.setVisibility(View.VISIBLE);
                holder.lineLong.setVisibility(View.GONE);
            }
        } else {
            if (selectionMode) {
                // In selection mode unfinished downloads take no space, so only finished works can
                // be selected.
                holder.itemView.getLayoutParams().height = 0;
            } else {
                // 还在下载中的状态
                holder.selectBox.setVisibility(View.GONE);
                holder.fileSize.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.lineShort.setVisibility(View.GONE);
                holder.lineLong.setVisibility(View.GONE);
                // Only the download named by currentWorkId shows live progress. Every other
                // unfinished download is shown as failed or paused and offers retry and close.
                if (download.getWorkId().equals(currentWorkId)) {
                    // 下载中的状态
                    holder.progressInfo.setVisibility(View.GONE);
                    holder.progressBar.setProgress(progress);
                    holder.progressBar.setSecondaryProgress(0);
                } else {
                    // 下载出错或者下载暂停的状态
                    holder.progressInfo.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(0);
                    // Secondary progress shows how much of the file was already fetched, guarded
                    // against a zero size. For example, 3,000,000 of 12,000,000 bytes gives 25.
                    int secondaryProgress = 0;
                    if (download.getResourceFileSize() > 0) {
                        secondaryProgress = (int)(100 * download.getResourceFileDownloadSize() / download.getResourceFileSize());
                    }
                    holder.progressBar.setSecondaryProgress(secondaryProgress);

                    holder.retryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onRetry(download);
                            }
                            // Marks this download as the active one right after notifying the
                            // listener, so on redraw the row switches to the live-progress form.
                            currentWorkId = download.getWorkId();
                            notifyDataSetChanged();
                        }
                    });

                    holder.closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onCancel(download);
                            }
                        }
                    });
                }

                // Unfinished rows ignore taps and long presses; this clears any listeners a
                // recycled holder kept from an earlier bind.
                holder.itemView.setOnLongClickListener(null);
                holder.itemView.setOnClickListener(null);
            }
        }
    }

    /**
     * Keeps the caller's list as items. This method does not redraw, so rows update on the next
     * notify, such as from setProgress.
     */
    public void setDownloads(List<WorkDownload> downloads, String currentWorkId) {
        this.items = downloads;
        this.currentWorkId = currentWorkId;
    }

    /**
     * Called repeatedly during a download; each call redraws every row, not just the active one.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        notifyDataSetChanged();
    }

    /**
     * Filters items down to finished downloads in their existing order, returning a new list on
     * each call.
     */
    public List<WorkDownload> getDownloadedWorks() {
        List<WorkDownload> downloadedWorks = new ArrayList<>();
        for (WorkDownload workDownload : items) {
            if (workDownload.getResourceDownloaded()) {
                downloadedWorks.add(workDownload);
            }
        }
        return downloadedWorks;
    }

    /**
     * Only plays started from the download list change playingWorkId. Any other source still sets
     * playing, which affects the row of the last recorded playingWorkId.
     */
    public void onPlay(IjkMediaService.PlayItem item) {
        if (item.from == IjkMediaService.PlayFrom.workDownload && null != item.download) {
            playingWorkId = item.workId;
        }

        playing = true;
        notifyDataSetChanged();
    }

    public void onPause(IjkMediaService.PlayItem item) {
        playing = false;
        notifyDataSetChanged();
    }

    /**
     * Clears the playing row, so every row hides its equalizer.
     */
    public void onStop(IjkMediaService.PlayItem item) {
        playingWorkId = null;
        playing = false;
        notifyDataSetChanged();
    }

    /**
     * Works like onPlay but reads the id from item.download and ignores a null item; passing false
     * also covers pausing.
     */
    public void setPlaying(IjkMediaService.PlayItem item, boolean playing) {
        if (null != item) {
            if (item.from == IjkMediaService.PlayFrom.workDownload && null != item.download) {
                playingWorkId = item.download.getWorkId();
            }
            this.playing = playing;
            notifyDataSetChanged();
        }
    }

    public String getPlayingWorkId() {
        return playingWorkId;
    }

    /**
     * Supplies each download's id as its key to SelectableAdapter.
     */
    @Override
    protected Integer getId(WorkDownload download) {
        return download.getId();
    }

    class WorkDownloadViewHolder extends SelectHolder {

        private ImageView cover;
        private TextView musicName;
        private EqualizerLoadingView equalizer;
        private TextView nickName;
        private TextView fileSize;
        private View progressInfo;
        private View retryButton;
        private View closeButton;
        private ProgressBar progressBar;
        private View lineShort;
        private View lineLong;

        public WorkDownloadViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.cover);
            musicName = (TextView) itemView.findViewById(R.id.music_name);
            equalizer = (EqualizerLoadingView) itemView.findViewById(R.id.equalizer_view);
            nickName = (TextView) itemView.findViewById(R.id.nick_name);
            fileSize = (TextView) itemView.findViewById(R.id.file_size);
            progressInfo = itemView.findViewById(R.id.progress_info);
            retryButton = itemView.findViewById(R.id.retry);
            closeButton = itemView.findViewById(R.id.close);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            lineShort = itemView.findViewById(R.id.line_short);
            lineLong = itemView.findViewById(R.id.line_long);
        }
    }

    /**
     * Adds retry and cancel to the selection callbacks. Both are wired only on unfinished rows
     * that are not the current download.
     */
    public interface DownloadActionListener extends SelectableAdapter.SelectionListener<WorkDownload> {
        void onRetry(WorkDownload download);
        void onCancel(WorkDownload download);
    }
}
