/*
 * Shows an endlessly scrolling list of songs filtered by artist, language or style, chosen by the
 * "typeName" and "id" extras. loadSongs builds the filter and paging parameters and sends them to
 * one of two endpoints, whose request methods append each returned page to the adapter's own list.
 * Two flags gate every load: loading blocks overlapping requests until a callback clears it, and
 * loadedAll stops paging once an empty page arrives after data. EasyStatusView shows the
 * first-page loader and the empty, error and no-network states, and its retry taps call loadSongs
 * again.
 */
package com.dalvotix.ui.song;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.Song;
import com.dalvotix.bean.SongsData;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.constants.LogEventConst;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.song.adapter.SongSearchAdapter;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.HeaderFooterWrapperAdapter;
import com.dalvotix.view.twinklingRefreshLayoutSupply.NoMoreFooterView;

import java.util.ArrayList;
import java.util.HashMap;

import io.reactivex.disposables.Disposable;

public class SongsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Recognised typeName values; "recommendArtist" is also accepted, filters like TYPE_ARTIST and
     * logs under its own tag.
     */
    private static final String TYPE_STYLE = "style";
    private static final String TYPE_LANGUAGE = "language";
    private static final String TYPE_ARTIST = "artist";

    private ImageView backBtn, searchBtn;
    private TextView titleText;
    private EasyStatusView statusView;
    private RecyclerView songsRecycler;
    private HeaderFooterWrapperAdapter loadMoreAdapter;
    private SongSearchAdapter songsAdapter;
    /**
     * Intent extras, read by initList and again on every loadSongs call.
     */
    private Bundle arguments;
    //分页加载flag
    private boolean loading = false;
    //是否加载完成标识符
    private boolean loadedAll = false;
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getIntent().getExtras();
        backBtn = (ImageView) findViewById(R.id.id_backBtn);
        searchBtn = (ImageView) findViewById(R.id.id_searchBtn);
        titleText = (TextView) findViewById(R.id.title);
        songsRecycler = (RecyclerView) findViewById(R.id.rv_songs);
        statusView = (EasyStatusView) findViewById(R.id.esvlayout);
        statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
            @Override
            public void onErrorClick() {
                // Retries pass through the same guards in loadSongs, so a tap while a request is
                // pending, or after loadedAll is set, does nothing.
                loadSongs();
            }

            @Override
            public void onNoNetworkClick() {
                loadSongs();
            }
        });
        backBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        initList();
        loadSongs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_backBtn:
                finish();
                break;
            case R.id.id_searchBtn:
                ActivityNavigator.startActivity(this, SearchActivity.class);
                break;
        }
    }

    private void initList() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        songsRecycler.setLayoutManager(manager);
        songsAdapter = new SongSearchAdapter(this, new ArrayList<Song>());
        // The wrapper adds footer support around songsAdapter and is the adapter set on the
        // RecyclerView; data changes are notified on the wrapper so the footer stays in place.
        loadMoreAdapter = new HeaderFooterWrapperAdapter<>(songsAdapter, this);
        songsRecycler.setAdapter(loadMoreAdapter);
        // typeName is read once here for analytics; a missing extra gives "", and then no
        // sing_touch event is logged.
        final String type = arguments.getString("typeName", "");
        songsAdapter.setOnSongClickListener(new SongSearchAdapter.OnSongClickListener() {
            @Override
            public void onSongClick(Song song) {
                CommonUtils.openSongDetail(SongsActivity.this, song);
            }

            @Override
            public void onSingClick(Song song) {
                Bundle bundle = new Bundle();
                bundle.putString("song_engin_id", song.getMusicId());
                bundle.putString("song_engin_name", song.getName());
                bundle.putString("song_engin_singers", song.getArtists());
                SongNavigator.startSong(SongsActivity.this, bundle);
                // Only the four known types log sing_touch, each with its own location tag, except
                // that language and style share the category tag.
                if (type.equals("recommendArtist")) {
                    AnalyticsTracker.logEnumEvent("sing_touch", LogEventConst.Location.location,
                            LogEventConst.Location.Tag.recommendSinger.tagName);
                } else if (type.equals(TYPE_ARTIST)) {
                    AnalyticsTracker.logEnumEvent("sing_touch", LogEventConst.Location.location,
                            LogEventConst.Location.Tag.singerList.tagName);
                } else if (type.equals(TYPE_LANGUAGE) || type.equals(TYPE_STYLE)) {
                    AnalyticsTracker.logEnumEvent("sing_touch", LogEventConst.Location.location,
                            LogEventConst.Location.Tag.category.tagName);
                }

            }
        });

        songsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //如果滑动到底部 加载更多
                if (!recyclerView.canScrollVertically(1)) {
                    loadSongs();
                }
            }
        });
    }

    private void loadSongs() {

        // Skips while a page is in flight or after the last page; this also blocks the status-view
        // retries once loadedAll is set.
        if (loading || loadedAll) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();

        String typeName = arguments.getString("typeName", "");
        String id = arguments.getString("id", "");
        ArrayList<Song> songs = songsAdapter.getSongs();

        // Picks the filter key by type: both artist types send artistId, language sends languageId
        // and style sends styleId; an unknown type sends no filter key.
        switch (typeName) {
            case "recommendArtist":
                params.put("artistId", id);
                break;
            case TYPE_ARTIST:
                params.put("artistId", id);
                break;
            case TYPE_LANGUAGE:
                params.put("languageId", id);
                break;
            case TYPE_STYLE:
                params.put("styleId", id);
                break;
        }

        // Paging is keyed by the last loaded song's musicId rather than a page number; for
        // example, with 20 songs loaded the request carries songs.get(19).getMusicId(), and the
        // first request omits musicId.
        if (songs != null && songs.size() > 0) {
            //以最后一首歌曲id作为分页参数
            params.put("musicId", songs.get(songs.size() - 1).getMusicId());
        }
        //修改分页加载flag
        loading = true;
        //判断加载数据是否为0 如果为0显示加载动画
        if (songs.size() == 0) {
            // The full-screen loader appears only for the first page; later pages load behind the
            // rows already shown.
            statusView.showLoading();
        }

        // Style filtering goes to its own endpoint; all other types use getSongs with the same
        // parameters.
        if (typeName.equals(TYPE_STYLE)) {
            requestSongsByStyle(params);
        } else {
            requestSongs(params);
        }

    }

    //分类歌曲 接口请求
    private void requestSongs(HashMap<String, String> params) {

        // songs is the adapter's own list, so appending to it changes what the rows show once the
        // wrapper is notified.
        final ArrayList<Song> songs = songsAdapter.getSongs();

        // Each request replaces the stored disposable, so onDestroy disposes only the most recent
        // page request.
        disposable = ServiceManager.INS.getMideNixService().getSongs(params)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<SongsData>() {
                    @Override
                    public void onResponse(ServerResponse<SongsData> response) throws Exception {
                        if (response.getCode() == 0) {
                            //判断分页加载是否结束
                            ArrayList<Song> serverSongs = response.getData().getMusics();
                            statusView.showContent();
                            // An empty page marks the end: with nothing loaded it shows the empty
                            // view, otherwise it adds the no-more footer and sets loadedAll so no
                            // further page is requested.
                            if (serverSongs.size() == 0) {
                                if (songs.size() == 0) {
                                    statusView.showEmpty();
                                } else {
                                    //显示没有数据提示
                                    loadMoreAdapter.setRefreshFooter(new NoMoreFooterView(SongsActivity.this));
                                    loadedAll = true;
                                }
                            } else {
                                songs.addAll(response.getData().getMusics());
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A non-zero code changes the screen only when no rows exist; with
                            // rows shown the list stays as it is, and the next scroll to the
                            // bottom requests the same page again.
                            updateStatus();
                        }
                        // loading is cleared after both branches so the next scroll or retry can
                        // send a request.
                        loading = false;
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        // showContent first hides the first-page loader; updateStatus may then
                        // replace it with the error or no-network view.
                        statusView.showContent();
                        loading = false;
                        updateStatus();
                    }
                });
    }

    /**
     * Same paging and status handling as requestSongs, but sent to getStyleFilteredSongs.
     */
    private void requestSongsByStyle(HashMap<String, String> params) {

        final ArrayList<Song> songs = songsAdapter.getSongs();

        disposable = ServiceManager.INS.getMideNixService().getStyleFilteredSongs(params)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<SongsData>() {
                    @Override
                    public void onResponse(ServerResponse<SongsData> response) throws Exception {
                        if (response.getCode() == 0) {
                            //判断分页加载是否结束
                            ArrayList<Song> serverSongs = response.getData().getMusics();
                            statusView.showContent();
                            if (serverSongs.size() == 0) {
                                if (songs.size() == 0) {
                                    statusView.showEmpty();
                                } else {
                                    //显示没有数据提示
                                    loadMoreAdapter.setRefreshFooter(new NoMoreFooterView(SongsActivity.this));
                                    loadedAll = true;
                                }
                            } else {
                                songs.addAll(response.getData().getMusics());
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        } else {
                            updateStatus();
                        }
                        loading = false;
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        statusView.showContent();
                        loading = false;
                        updateStatus();
                    }
                });
    }

    /**
     * Acts only when songsAdapter.getItemCount() is zero or less. When offline it shows the no-network view;
     * otherwise it shows the generic error view. Both views retry on tap.
     */
    private void updateStatus() {
        // Counts songsAdapter rather than the wrapper, so the footer is left out and only songs
        // are counted.
        if (songsAdapter.getItemCount() <= 0) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                statusView.showNoNetwork();
            } else {
                statusView.showError();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.songs;
    }
}
