/*
 * Lists recordings saved on the device, with selection and deletion from the base list fragment.
 * It binds to the media player service on creation and unbinds on destruction, and uses the binder
 * to play records and to drop deleted ones from the player. A click plays the record when its file
 * exists, otherwise it opens the uploaded work or shows a toast. Upload opens the share page,
 * asking for a login first when no user is logged in.
 */
package com.dalvotix.ui.song;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.karaoke.boomsing.R;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.ormlite.dao.LocalRecordDao;
import com.dalvotix.ormlite.model.LocalRecord;
import com.dalvotix.session.UserSession;
import com.dalvotix.songengine.utils.SongFileUtils;
import com.dalvotix.ui.common.LoginProcedure;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.dalvotix.ui.song.adapter.BaseSongAdapter;
import com.dalvotix.ui.song.adapter.LocalRecordAdapter;
import com.dalvotix.ui.user.LocalRecordPlayActivity;
import com.dalvotix.ui.user.adapter.SelectableAdapter;
import com.dalvotix.view.ToastUtil;
import com.dalvotix.view.player.IjkMediaService;
import com.dalvotix.view.player.IjkMediaServiceHelper;

import java.io.File;

/**
 * Extends the base class without type arguments, so performDelete takes Object and casts it to
 * LocalRecord.
 */
public class LocalRecordFragment extends BaseSongListFragment {

    private ServiceConnection connection;
    /**
     * Set only when the bind completes, which happens asynchronously; playRecord and deleteRecord
     * both pass or call it, so both depend on the connection having been made.
     */
    private IjkMediaService.PlayerBinder playerService;

    @Override
    protected void performDelete(Object item) {
        deleteRecord((LocalRecord) item);
    }

    @Override
    protected SelectableAdapter.SelectionListener<LocalRecord> getItemListener() {
        return createItemListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field so the same object can be passed to unbind later.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                playerService = (IjkMediaService.PlayerBinder) iBinder;
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
        // Unbound in onDestroy() with the same connection object.
        IjkMediaServiceHelper.INS.bindService(getContext(), connection);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connection != null) {
            IjkMediaServiceHelper.INS.unbindService(getContext(), connection);
        }
    }

    @Override
    protected BaseSongAdapter<LocalRecord, ?, LocalRecordAdapter.LocalRecordListener> createAdapter() {
        return new LocalRecordAdapter(getContext());
    }

    protected LocalRecordAdapter.LocalRecordListener createItemListener() {
        return new LocalRecordAdapter.LocalRecordListener() {
            @Override
            public void onItemClick(LocalRecord item) {
                playRecord(item);
            }

            @Override
            public void onItemLongClick(LocalRecord item) {
                onDeleteClicked(item);
            }

            public void onDeleteClicked(LocalRecord record) {
                confirmDeleteItem(record);
            }

            @Override
            public void onUploadClicked(final LocalRecord record) {
                // A logged-in user goes straight to the share page; otherwise the same page opens
                // only if the login succeeds.
                if (UserSession.getInstance().isLoggedIn()) {
                    ActivityNavigator.openSharePage(getActivity(),record, LocalRecordFragment.class.getSimpleName());
                } else {
                    LoginProcedure.INS.login(getActivity(), new LoginProcedure.Callback() {
                        @Override
                        public void onLoginSuccess() {
                            ActivityNavigator.openSharePage(getActivity(),record, LocalRecordFragment.class.getSimpleName());
                        }
                    });
                }
            }

            public void playRecord(LocalRecord record) {
                Bundle extrasBundle = new Bundle();
                File file = new File(record.getFilePath());
                // A missing file still opens the work detail if the record was uploaded, passing
                // its work id, name and song id; a record that was never uploaded only shows a
                // toast.
                if (!file.exists()) {
                    if (record.getUploaded()) {
                        extrasBundle.putString("workId", record.getWorkId());
                        extrasBundle.putString("musicName", record.getRecordName());
                        extrasBundle.putString("songId", record.getSongId());
                        ActivityNavigator.startActivity(getActivity(), WorkDetailActivity.class, extrasBundle);
                    } else{
                        ToastUtil.showCenteredToast(getContext(),getString(R.string.sp_record_file_missing));
                    }
                } else{
                    // The whole current list goes to the player with the clicked record's position
                    // in it, and the play activity is opened with an empty bundle.
                    IjkMediaServiceHelper.INS.playLocalRecords(playerService, adapter.getItems(), adapter.getItems().indexOf(record));
                    ActivityNavigator.startActivity(getActivity(), LocalRecordPlayActivity.class, extrasBundle);
                }
            }

            @Override
            public void onSelectionCountChanged(int selectionCount) {
                updateSelectionCount(selectionCount);
            }
        };
    }


    @Override
    protected void setEmptyView(ViewGroup parent) {
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.no_content_local_record, null);
        parent.removeAllViews();
        parent.addView(emptyView);
    }

    @Override
    protected String getDeleteMessage() {
        return getString(R.string.sp_delete_dialog_content);
    }

    protected void deleteRecord(LocalRecord record) {
        // Order: the file is deleted and what deleteExcept returns is added to deletedSize, then
        // the record is removed from the player, then its database row is deleted.
        File file = new File(record.getFilePath());
        deletedSize += SongFileUtils.deleteExcept(file, null, null);
        playerService.removeRecord(record);
        LocalRecordDao.getInstance().delete(record);
    }
}
