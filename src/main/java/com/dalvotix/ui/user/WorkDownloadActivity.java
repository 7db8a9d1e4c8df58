/*
 * Lists downloaded works and lets the user play, retry, cancel or delete them.
 * WorkDownloadPresenter, created at the end of onCreate, reports list, progress and playback
 * changes through the WorkDownloadCallback methods, which push them into WorkDownloadAdapter,
 * while adapter events go back to the presenter. SelectionPresenter drives a bottom box for
 * deleting many items, and the top bar's right button switches selection mode on and off. The play
 * box shows only outside selection mode with items present. Finishing returns the presenter's
 * getDeleteSize() under delete_size as the result.
 */
package com.dalvotix.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.karaoke.boomsing.R;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.ormlite.model.WorkDownload;
import com.dalvotix.session.Callback;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.ui.presenter.WorkDownloadCallback;
import com.dalvotix.ui.presenter.WorkDownloadPresenter;
import com.dalvotix.ui.user.adapter.WorkDownloadAdapter;
import com.dalvotix.ui.user.presenter.SelectionPresenter;
import com.dalvotix.ui.user.presenter.SelectionView;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.player.IjkMediaService;

import java.util.List;

public class WorkDownloadActivity extends TopBarActivity implements WorkDownloadCallback, SelectionView<WorkDownload> {
    private WorkDownloadPresenter downloadPresenter;
    private EasyStatusView statusView;
    private RecyclerView recyclerView;
    private WorkDownloadAdapter adapter;
    private SelectionPresenter<WorkDownload> bottomBoxPresenter;
    private View playBox;
    private View playView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_download;
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("delete_size", downloadPresenter.getDeleteSize());
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate binds topBar, which is used right after.
        super.onCreate(savedInstanceState);
        topBar.setTitleText(getString(R.string.sp_downloads));
        topBar.setRightBtnImageRes(R.drawable.work_download_edit);
        topBar.setRightBtnClickListener(this);
        playBox = findViewById(R.id.play_box);
        playView = findViewById(R.id.play);
        playView.setOnClickListener(this);
        statusView = (EasyStatusView) findViewById(R.id.easy_status_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WorkDownloadAdapter(this);
        // The adapter has to exist before the SelectionPresenter, which works on it and on the
        // bottom box.
        bottomBoxPresenter = new SelectionPresenter<>(this, findViewById(R.id.bottom_box), adapter);
        adapter.setListener(
                new WorkDownloadAdapter.DownloadActionListener() {

                    @Override
                    public void onItemClick(WorkDownload download) {
                        onPlayRequested(download);
                    }

                    @Override
                    public void onItemLongClick(WorkDownload download) {
                        onDeleteRequested(download);
                    }

                    // Retry and cancel go straight to the presenter without a confirmation dialog.
                    @Override
                    public void onRetry(WorkDownload item) {
                        downloadPresenter.retryDownload(item);
                    }

                    @Override
                    public void onCancel(WorkDownload item) {
                        downloadPresenter.removeDownload(item);
                    }

                    // The work that is currently playing cannot be deleted
                    public void onDeleteRequested(WorkDownload item) {
                        if (!item.getWorkId().equals(adapter.getPlayingWorkId())) {
                            deleteDownload(item);
                        }
                    }

                    public void onPlayRequested(WorkDownload item) {
                        playDownload(item);
                    }

                    @Override
                    public void onSelectionCountChanged(int selectionCount) {
                        bottomBoxPresenter.onSelectionCountChanged(selectionCount);
                    }
                });
        recyclerView.setAdapter(adapter);

        // Created last, once the adapter and listener its callbacks rely on are in place.
        downloadPresenter = new WorkDownloadPresenter(this, this);
    }

    private void deleteDownload(final WorkDownload download) {
        // Deletes only after the dialog's callback runs; then the item leaves both the presenter
        // and the selection, and the play box is checked again since the list may now be empty.
        showDeleteConfirm(new Callback<Object>() {
            @Override
            public void accept(Object done) {
                downloadPresenter.removeDownload(download);
                bottomBoxPresenter.removeItem(download);
                refreshPlayBoxVisibility();
            }
        });
    }

    @Override
    public void onDelete(final List<WorkDownload> downloads) {
        showDeleteConfirm(new Callback<Object>() {
            @Override
            public void accept(Object done) {
                downloadPresenter.removeDownloads(downloads);
                bottomBoxPresenter.removeItems(downloads);
            }
        });
    }

    private void showDeleteConfirm(Callback<Object> callback) {
        // The tag names this dialog in the fragment manager; null is passed as the last argument.
        CommonDialog.create(getString(R.string.sp_delete_work_download), getString(R.string.sp_delete),
                getString(R.string.sp_cancel), callback, null)
                .show(getSupportFragmentManager(), "delete_work_download");
    }

    @Override
    public void onClick(View view) {
        // super handles the back button; the play view plays from the first item and the right
        // button switches selection mode.
        super.onClick(view);
        if (view == playView) {
            playDownload(null);
        } else if (view.getId() == R.id.right_btn) {
            if (!adapter.isSelectionMode()) {
                // When enterSelectionMode returns false the bar and play box stay as they are.
                if (bottomBoxPresenter.enterSelectionMode()) {
                    topBar.setRightBtnStyle(getString(R.string.sp_done), R.style.top_bar_right_text, R.drawable.bg_btn_chat_send);
                    refreshPlayBoxVisibility();
                }
            } else {
                bottomBoxPresenter.exitSelectionMode();
                // Restores the edit icon after leaving selection mode.
                topBar.setRightBtnImageRes(R.drawable.work_download_edit);
                refreshPlayBoxVisibility();
            }
        }
    }

    /**
     * The play box is hidden while selecting and whenever adapter.getItemCount() is not positive.
     */
    private void refreshPlayBoxVisibility() {
        if (adapter.getItemCount() > 0 && !adapter.isSelectionMode()) {
            playBox.setVisibility(View.VISIBLE);
        } else {
            playBox.setVisibility(View.GONE);
        }
    }

    private void playDownload(WorkDownload download) {
        AnalyticsTracker.logEvent("download_play");
        // Plays the whole downloaded list starting at the tapped item, or at index 0 when download
        // is null.
        List<WorkDownload> downloads = adapter.getDownloadedWorks();
        int startIndex = 0;
        if (download != null) {
            // indexOf returns -1 when the item is not in the downloaded list, and that value is
            // passed to playDownloads as is.
            startIndex = downloads.indexOf(download);
        }
        downloadPresenter.playDownloads(downloads, startIndex);
        ActivityNavigator.startActivity(this, WorkDownloadPlayActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the presenter; it is not used after this point.
        downloadPresenter.release();
    }

    @Override
    public void onRefresh() {
        // Only the bottom box buttons are refreshed on this callback.
        bottomBoxPresenter.refreshButtons();
    }

    @Override
    public void onDownloadListUpdated(List<WorkDownload> downloads, String playingId) {
        // Stores the list and the playing id; onHasItems also calls notifyDataSetChanged to
        // redraw.
        adapter.setDownloads(downloads, playingId);
    }

    @Override
    public void onHasItems() {
        statusView.showContent();
        adapter.notifyDataSetChanged();
        refreshPlayBoxVisibility();
    }

    @Override
    public void onNoItems() {
        statusView.showEmpty();
        // Hides the play box, since the adapter has no items.
        refreshPlayBoxVisibility();
    }

    @Override
    public void onDownloadProgress(int percentage) {
        adapter.setProgress(percentage);
    }

    @Override
    public void onItemChanged(IjkMediaService.PlayItem playItem) {
        // Playback events go to the adapter so it can mark the playing row.
        adapter.onPlay(playItem);
    }

    @Override
    public void onItemPaused(IjkMediaService.PlayItem playItem) {
        adapter.onPause(playItem);
    }

    @Override
    public void onItemCompleted(IjkMediaService.PlayItem playItem) {
        adapter.onStop(playItem);
    }

    @Override
    public void onItemStateChanged(IjkMediaService.PlayItem playItem, boolean visible) {
        adapter.setPlaying(playItem, visible);
    }
}
