/*
 * Shows a ranked song list that loads more songs as the user scrolls to the bottom. onCreate wires
 * the adapter, the retry hooks and the scroll listener, then calls loadRankSongs, which fetches a
 * first batch and chains into loadMoreSongs whether it succeeds or fails. loadMoreSongs asks for
 * the page after the last loaded song's id and appends it. The loadingMore, noMoreData and
 * firstPage flags decide whether another load may start and whether a page replaces or extends the
 * list. updateEmptyState picks between the no-network view, the error view and a network toast
 * once a page load ends.
 */
package com.dalvotix.ui.song;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.Song;
import com.dalvotix.bean.SongsData;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.common.recommend.FlagStore;
import com.dalvotix.constants.LogEventConst;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.song.adapter.SongAdapter;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.EasyStatusView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class RankActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds only the latest request; each load overwrites it, and onDestroy disposes whichever one
     * is current.
     */
    private Disposable requestDisposable;
    /**
     * True from the start of loadMoreSongs until its response or error; the scroll listener starts
     * no further page while it is set.
     */
    private boolean loadingMore = false;
    /**
     * Set once a page comes back with no songs; after that, scrolling no longer requests pages,
     * and nothing in this activity clears it.
     */
    private boolean noMoreData = false;
    /**
     * True until loadMoreSongs receives its first non-empty page. While it is true, loadMoreSongs
     * sends a null id, and the arriving page clears the list before it is appended.
     */
    private boolean firstPage = true;
    private ArrayList<Song> songs;

    private ListView rankListView;
    private SongAdapter songAdapter;
    private EasyStatusView statusView;

    private ImageView backButton;

    private String redirectFrom;

    @Override
    public void requestNoTitle() {
        super.requestNoTitle();
        // Hides the status bar as well, on top of the title-less window the base class sets up.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.song_rank;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backButton = (ImageView) findViewById(R.id.id_backBtn);
        rankListView = (ListView) findViewById(R.id.rank_songs);
        songAdapter = new SongAdapter(new ArrayList<Song>(), this);
        statusView = (EasyStatusView) findViewById(R.id.esvlayout);

        songs = new ArrayList<>();

        if (getIntent().getExtras() != null) {
            // Only the value "push" is checked later; without extras this stays null, which the
            // sing handler checks for.
            redirectFrom = getIntent().getExtras().getString("redirectFrom", "");
        }

        // Both retry and reload restart the whole initial sequence through loadRankSongs.
        statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
            @Override
            public void onRetry() {
                loadRankSongs();
            }

            @Override
            public void onReload() {
                loadRankSongs();
            }
        });

        songAdapter.setOnSongItemClickListener(new SongAdapter.OnSongItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Song song = songAdapter.getSong(position);
                CommonUtils.openSongDetail(RankActivity.this, song);
            }

            @Override
            public void onSingClick(View view, int position) {
                Song song = songAdapter.getSong(position);
                Bundle bundle = new Bundle();
                bundle.putString("song_engin_id", song.getMusicId());
                bundle.putString("song_engin_name", song.getName());
                bundle.putString("song_engin_singers", song.getArtists());
                SongNavigator.startSong(RankActivity.this, bundle);
                AnalyticsTracker.logEnumEvent("sing_touch",
                        LogEventConst.Location.location, LogEventConst.Location.Tag.hot.tagName);

                // The extra event is logged only when the screen was opened from a push and the
                // user_active_sing flag is still set; onDestroy clears that flag.
                if (null != redirectFrom && redirectFrom.equals("push")
                        && FlagStore.getInstance().isFlagEnabled("user_active_sing")) {
                    AnalyticsTracker.logEvent("sing_touch_activate_sing");
                }
            }
        });
        songAdapter.setShowIndex(true);
        rankListView.setAdapter(songAdapter);
        rankListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A page loads only when scrolling stops with the last row visible, no load is
                // running and the end has not been reached. Example: with 20 rows, getCount() is
                // 20, so the last visible position must be 19.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
                        && !loadingMore && !noMoreData) {
                    loadMoreSongs();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        backButton.setOnClickListener(this);

        loadRankSongs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops the latest request from delivering results to views of a destroyed
        // activity.
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }

        // Cleared here, so the activated-sing event can be logged only while this screen stays
        // open after a push.
        FlagStore.getInstance().setFlag("user_active_sing", false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_backBtn) {
            finish();
        }
    }

    private void loadMoreSongs() {
        // On the first page, or when the list is empty, null is sent so the server starts from the
        // top; otherwise the last song's id marks where to continue. Example: with songs whose
        // last id is t, the next request sends t.
        String latestID = null;
        if (!firstPage && songs != null && songs.size() > 0) {
            latestID = songs.get(songs.size() - 1).getId();
        }

        loadingMore = true;
        requestDisposable = ServiceManager.INS.getMideNixService().getRankSongs(latestID, false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<SongsData>() {

                    @Override
                    public void onResponse(ServerResponse<SongsData> response) throws Exception {
                        // The content view is shown before the code is checked, so
                        // updateEmptyState below may still replace it with an error or no-network
                        // view.
                        statusView.showContent();
                        loadingMore = false;

                        if (response.getCode() == 0) {

                            ArrayList<Song> newCreatedSongs = response.getData().getMusics();
                            // An empty page changes neither the list nor firstPage.
                            if (newCreatedSongs.size() > 0) {
                                // The first page replaces the songs shown before it
                                if (firstPage) {
                                    songs.clear();
                                    firstPage = false;
                                }
                                songs.addAll(newCreatedSongs);
                                songAdapter.setSongs(songs);
                                songAdapter.notifyDataSetChanged();
                            }

                            // Only an empty page marks the end; a short page that is not empty
                            // leaves paging open, so the end is found by one more request that
                            // returns nothing.
                            if (response.getData().getMusics().size() == 0) {
                                noMoreData = true;
                            }

                            // On success the error view is not forced, but the no-network view or
                            // toast can still appear when the device is offline.
                            updateEmptyState(false);
                        } else {
                            updateEmptyState(true);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        statusView.showContent();
                        loadingMore = false;
                        updateEmptyState(true);
                    }
                });
    }

    /**
     * With no rows shown: when offline it shows the no-network view, or only a toast if the end
     * was already reached; when online it shows the error view only if showErrorTip is true. With
     * rows shown, only the offline case reacts, with a toast, so the songs on screen stay visible.
     */
    private void updateEmptyState(boolean showErrorTip) {
        if (songAdapter.getCount() <= 0) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                if (noMoreData) {
                    NetworkDialogs.showNetworkToast(this);
                } else {
                    statusView.showNoNetwork();
                }
            } else {
                if (showErrorTip) {
                    statusView.showError();
                }
            }
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                NetworkDialogs.showNetworkToast(this);
            }
        }
    }

    private void loadRankSongs() {
        // The loading view stays up until this request returns songs or until loadMoreSongs gets a
        // response or error.
        statusView.showLoading();

        requestDisposable = ServiceManager.INS.getMideNixService().getRankSongs(null, true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<SongsData>() {
                    @Override
                    public void onResponse(ServerResponse<SongsData> response) throws Exception {
                        loadingMore = false;

                        // A non-zero code or an empty list is ignored here; the chained
                        // loadMoreSongs then decides what the screen shows.
                        if (response.getCode() == 0) {
                            ArrayList<Song> newRankSongs = response.getData().getMusics();
                            if (newRankSongs != null && newRankSongs.size() > 0) {
                                statusView.showContent();
                                // These songs are appended while firstPage is still true, so the
                                // first non-empty page from loadMoreSongs clears them. They stay
                                // on screen only until that page arrives.
                                songs.addAll(newRankSongs);
                                songAdapter.setSongs(songs);
                                songAdapter.notifyDataSetChanged();
                            }
                        }

                        // Runs after every response, so the screen always goes on to request a
                        // page through loadMoreSongs, which replaces requestDisposable.
                        loadMoreSongs();
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        // Errors here are not shown; the chained loadMoreSongs reports the final
                        // state.
                        loadMoreSongs();
                    }
                });
    }
}
