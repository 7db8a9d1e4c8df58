/*
 * Lists the accompaniments stored locally under the "user_id_common" key, with selection and
 * deletion from the base list fragment. On creation, a background thread reads those rows, sends
 * their accompaniments to the server for sync and removes old downloaded files. A successful sync
 * response inserts accompaniments the local table lacks, links them to the same key and reloads
 * the list. Deleting an item removes its directory and database row, then asks the server to
 * delete it too, and adds what deleteExcept returns to the base class's deletedSize. Clicks route
 * by accompaniment type to the song engine, an accompaniment page or a detail page.
 */
package com.dalvotix.ui.song;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.AccompanimentList;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.constants.LogEventConst;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.dao.AccompanimentDao;
import com.dalvotix.ormlite.dao.UserAccompanimentDao;
import com.dalvotix.ormlite.model.Accompaniment;
import com.dalvotix.ormlite.model.UserAccompaniment;
import com.dalvotix.songengine.utils.SongFileUtils;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.dalvotix.ui.song.adapter.UserAccompanimentAdapter;
import com.dalvotix.ui.user.adapter.SelectableAdapter;
import com.dalvotix.common.ActivityNavigator;
import com.midenix.songengine.utils.ValidationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the base class without type arguments, which is why performDelete takes Object and casts
 * it to UserAccompaniment.
 */
public class LocalAccompanimentFragment extends BaseSongListFragment {

    private Disposable subscription;

    /**
     * Holds the sync request so onDestroy can cancel it if the fragment goes away before the
     * response arrives.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void performDelete(Object item) {
        deleteAccompaniment((UserAccompaniment) item);
    }

    @Override
    protected SelectableAdapter.SelectionListener<UserAccompaniment> getItemListener() {
        return createItemListener();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database read runs on this thread. The sync request is started before the stale-file
        // sweep, and its response is handled on the main thread.
        new Thread() {
            @Override
            public void run() {
                final List<UserAccompaniment> userAccompaniments = UserAccompanimentDao.getInstance().query("user_id_common");
                syncWithServer(userAccompaniments);
                deleteStaleFiles(userAccompaniments);
            }
        }.start();
    }

    // Removes downloaded files of accompaniments with status "1" that were last updated more than a day ago
    private void deleteStaleFiles(List<UserAccompaniment> accompaniments) {
        for (UserAccompaniment userAccompaniment : accompaniments) {
            Accompaniment accompaniment = userAccompaniment.getAccompaniment();
            if (accompaniment == null || !ValidationUtils.isNonEmptyString(accompaniment.getFilePath())) {
                continue;
            }
            // Age in milliseconds: a row updated 25 hours ago gives 90,000,000, above the
            // 86,400,000 limit, so its file is deleted when the status is "1"; one updated 23
            // hours ago gives 82,800,000 and is kept.
            long time = System.currentTimeMillis() - userAccompaniment.getUpdateTime();
            if (time > 86400000L && accompaniment.getAccompanimentStatus().equals("1")) {
                File file = new File(accompaniment.getFilePath());
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    private void syncWithServer(List<UserAccompaniment> userAccompaniments) {
        JSONArray jsonArray = new JSONArray();
        // With no stored rows the request is still sent, with the body [].
        if (ValidationUtils.isNonEmptyCollection(userAccompaniments)) {
            Gson gson = new Gson();
            for (UserAccompaniment userAccompaniment : userAccompaniments) {
                try {
                    // Each accompaniment is turned into JSON by Gson and parsed back as a
                    // JSONObject; one that fails to parse is left out and the rest are still sent.
                    JSONObject jsonObject = new JSONObject(gson.toJson(userAccompaniment.getAccompaniment()));
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonArray.toString());
        disposables.add(ServiceManager.INS.getMideNixService().getAccompanimentSync(requestBody)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<ServerResponse<AccompanimentList>>() {
                    @Override
                    public void accept(ServerResponse<AccompanimentList> response) throws Exception {
                        // Only code 0 is handled; any other code leaves the local data as it was,
                        // and network errors are only printed.
                        if (response.getCode() == 0) {
                            List<Accompaniment> accompaniments = response.getData().getAccompaniments();
                            List<Accompaniment> storedAccompaniments = AccompanimentDao.getInstance().queryForAll();
                            // Keeps only accompaniments whose id is not yet in the local table, so
                            // repeating the sync does not insert the same rows again.
                            accompaniments = filterNewItems(storedAccompaniments, accompaniments);
                            if (ValidationUtils.isNonEmptyCollection(accompaniments)) {
                                for (Accompaniment accompaniment : accompaniments) {
                                    // The link to the "user_id_common" key is made only for rows
                                    // that create reports as inserted.
                                    if (AccompanimentDao.getInstance().create(accompaniment)) {
                                        UserAccompanimentDao.getInstance().createOrUpdate("user_id_common", accompaniment, true);
                                    }
                                }
                            }
                            // Runs on the main thread after the writes, and whenever the code is
                            // 0, even if nothing new was inserted, so the list and buttons match
                            // the table.
                            adapter.refresh();
                            presenter.refreshButtons();
                        }
                    }
                }, new ErrorConsumer() {
                    public void handleError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * Returns the items of fetched whose id is not in stored, in fetched's order. Duplicates within
     * fetched are all kept: stored {a, b} and fetched {b, c, c} give {c, c}.
     */
    private List<Accompaniment> filterNewItems(List<Accompaniment> stored, List<Accompaniment> fetched) {
        List<Accompaniment> newItems = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (Accompaniment accompaniment : stored) {
            ids.add(accompaniment.getId());
        }
        for (Accompaniment accompaniment : fetched) {
            if (!ids.contains(accompaniment.getId())) {
                newItems.add(accompaniment);
            }
        }
        return newItems;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // subscription holds only the removal request started last, so only that one is
        // disposed; the sync request is held in disposables.
        disposables.dispose();
        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    protected UserAccompanimentAdapter createAdapter() {
        return new UserAccompanimentAdapter(getContext());
    }

    protected UserAccompanimentAdapter.AccompanimentActionListener createItemListener() {
        return new UserAccompanimentAdapter.AccompanimentActionListener() {
            @Override
            public void onItemClick(UserAccompaniment item) {
                openDetail(item);
            }

            @Override
            public void onItemLongClick(UserAccompaniment item) {
                onLongClickDelete(item);
            }

            @Override
            public void onAccompanimentClick(UserAccompaniment userAccompaniment) {
                Accompaniment accompaniment = userAccompaniment.getAccompaniment();
                // Type "1" opens the accompaniment page for joining and logs a join event; every
                // other type starts the song engine with the song id and logs a sing event.
                if (accompaniment.getAccompanimentType().equals("1")) {
                    SongNavigator.openAccompaniment(getActivity(), accompaniment.getId());
                    AnalyticsTracker.logEnumEvent("join_touch", LogEventConst.JoinLocation.locatioin, LogEventConst.JoinLocation.Tag.accompaniment.tagName);
                    AnalyticsTracker.logEvent("sing_total_touch");
                } else {
                    Bundle extrasBundle = new Bundle();
                    extrasBundle.putString("song_engin_id", accompaniment.getSongId());
                    SongNavigator.startSong(getActivity(), extrasBundle);
                    AnalyticsTracker.logEnumEvent("sing_touch", LogEventConst.Location.location, LogEventConst.Location.Tag.accompaniment.tagName);
                }
            }

            public void openDetail(UserAccompaniment userAccompaniment) {
                Accompaniment accompaniment = userAccompaniment.getAccompaniment();
                // Only types "0" and "1" open a page: "0" opens the song detail keyed by the song
                // id, "1" the work detail keyed by the work id; other types do nothing.
                if (accompaniment.getAccompanimentType().equals("0")) {
                    Bundle extrasBundle = new Bundle();
                    extrasBundle.putString("musicId", accompaniment.getSongId());
                    ActivityNavigator.startActivity(getContext(), SongDetailActivity.class, extrasBundle);
                } else if (accompaniment.getAccompanimentType().equals("1")) {
                    Bundle extrasBundle = new Bundle();
                    extrasBundle.putString("workId", accompaniment.getWorkId());
                    ActivityNavigator.startActivity(getContext(), WorkDetailActivity.class, extrasBundle);
                }
            }

            @Override
            public void onSelectionCountChanged(int selectionCount) {
                updateSelectionCount(selectionCount);
            }

            public void onLongClickDelete(UserAccompaniment userAccompaniment) {
                confirmDeleteItem(userAccompaniment);
            }
        };
    }

    @Override
    protected void setEmptyView(ViewGroup parent) {
        // Inflated with no parent, then it becomes the container's only child, replacing whatever
        // children it held.
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.no_content_local_accompaniment, null);
        parent.removeAllViews();
        parent.addView(emptyView);
    }

    @Override
    protected String getDeleteMessage() {
        return getString(R.string.sp_delete_accompaniment_content);
    }

    protected void deleteAccompaniment(UserAccompaniment userAccompaniment) {
        // Order: the accompaniment's directory is cleared first, then its database row is deleted,
        // then the server request is sent. The server's reply and any error are both ignored, so
        // the local deletion stands even if the remote one fails.
        File file = SongFileUtils.getAccompanimentDir(userAccompaniment.getAccompaniment().getId());
        deletedSize += SongFileUtils.deleteExcept(file, null, null);
        UserAccompanimentDao.getInstance().delete(userAccompaniment);
        subscription = ServiceManager.INS.getMideNixService().deleteAccompaniment(userAccompaniment.getAccompaniment().getId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<ServerResponse<Object>>() {
                    @Override
                    public void accept(ServerResponse<Object> objectServerResponse) throws Exception {

                    }
                }, new ErrorConsumer() {
                    public void handleError(Throwable throwable) throws Exception {

                    }
                });
    }
}
