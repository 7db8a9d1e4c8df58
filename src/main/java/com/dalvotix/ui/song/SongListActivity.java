/*
 * Shows one song list: a cover banner, a request count and its songs, loaded once by songListId.
 * The songs list is shared with SongSearchAdapter, so filling it and notifying refreshes the rows.
 * While the request runs, showLoading swaps the scroll content for a full-screen loader, and both
 * callbacks call hideLoading to swap it back. Rows open song details or start singing, and a
 * "push" entry source clears the new-user flags when the screen closes.
 */
package com.dalvotix.ui.song;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.Song;
import com.dalvotix.bean.SongListData;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.recommend.FlagStore;
import com.dalvotix.constants.LogEventConst;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.song.adapter.SongSearchAdapter;
import com.dalvotix.utils.ScreenUtil;
import com.dalvotix.view.CustomActionBar;
import com.dalvotix.view.FullLoading;
import com.dalvotix.view.ToastUtil;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.ArrayList;

import io.reactivex.disposables.Disposable;

public class SongListActivity extends BaseActivity {

    private NestedScrollView scrollView;
    private ImageView coverImage;
    private TextView numberText;
    private CustomActionBar actionBar;
    private FullLoading loadingView;
    private RecyclerView recyclerView;
    //加载完成的歌曲集
    private ArrayList<Song> songs = new ArrayList<>();
    private SongSearchAdapter songAdapter;
    private String songListId;
    private Disposable disposable;
    private String redirectFrom;
    private RelativeLayout coverContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras songListId stays null; loadSongList then returns at once and the
            // loader is never shown.
            songListId = extras.getString("songListId");
            redirectFrom = extras.getString("redirectFrom");
        }
        scrollView = (NestedScrollView) findViewById(R.id.id_container);
        coverContainer = (RelativeLayout) findViewById(R.id.id_coverContainer);
        coverImage = (ImageView) findViewById(R.id.id_cover);
        numberText = (TextView) findViewById(R.id.tv_number);
        loadingView = (FullLoading) findViewById(R.id.id_fullLoading);
        actionBar = (CustomActionBar) findViewById(R.id.id_actionBar);
        recyclerView = (RecyclerView) findViewById(R.id.id_rv_songs);
        initRecyclerView();
        initActionBar();
        adjustCoverHeight();
        loadSongList();
    }

    /**
     * Sizes the cover container to a third of the screen width by integer division; for example, a
     * 1080-pixel-wide screen gives a 360-pixel-high banner.
     */
    private void adjustCoverHeight() {
        int width = ScreenUtil.getScreenWidth(this);
        int height = width / 3;
        ViewGroup.LayoutParams params = coverContainer.getLayoutParams();
        params.height = height;
        coverContainer.setLayoutParams(params);
    }

    private void initActionBar() {
        actionBar.setActionbarClickedListener(new CustomActionBar.OnActionbarClickedListener() {
            @Override
            public void onActionbarClicked() {
                finish();
            }
        });
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // The adapter is given the songs field itself, which loadSongList later appends to before
        // calling notifyDataSetChanged.
        songAdapter = new SongSearchAdapter(this, songs);
        recyclerView.setAdapter(songAdapter);
        songAdapter.setOnSongClickListener(new SongSearchAdapter.OnSongClickListener() {
            @Override
            public void onSongClick(Song song) {
                CommonUtils.openSongDetail(SongListActivity.this, song);
            }
            @Override
            public void onSingClick(Song song) {
                Bundle bundle = new Bundle();
                bundle.putString("song_engin_id", song.getMusicId());
                bundle.putString("song_engin_name", song.getName());
                bundle.putString("song_engin_singers", song.getArtists());
                SongNavigator.startSong(SongListActivity.this, bundle);
                AnalyticsTracker.logEnumEvent("sing_touch", LogEventConst.Location.location,
                        LogEventConst.Location.Tag.songList.tagName);
                //判断新用户类型
                if (FlagStore.getInstance().isFlagEnabled("user_new_7day")) {
                    // At most one new-user event fires: "user_new_7day" is checked first, and
                    // "user_new_conversion" only when that flag is off.
                    AnalyticsTracker.logEvent("sing_touch_sevendays");
                } else if (FlagStore.getInstance().isFlagEnabled("user_new_conversion")) {
                    AnalyticsTracker.logEvent("sing_touch_conversion");
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off so the list scrolls as part of the surrounding
        // NestedScrollView, together with the cover above it.
        recyclerView.setNestedScrollingEnabled(false);
    }

    private void loadSongList() {
        if (songListId == null) {
            return;
        }
        // showLoading hides the scroll content; both callbacks start with hideLoading, so it comes
        // back whether the request succeeds, returns an error code or throws.
        showLoading();
        disposable = ServiceManager.INS.getMideNixService().getSheetSongs(songListId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<SongListData>() {
                    @Override
                    public void onResponse(ServerResponse<SongListData> response) throws Exception {
                        hideLoading();
                        if (response.getCode() == 0) {
                            // Any exception while binding the sheet is swallowed, so the steps
                            // after the failing one are skipped and the rows added before it stay.
                            try {
                                songs.addAll(response.getData().getSheet().getMusics());
                                songAdapter.notifyDataSetChanged();
                                // Only the first cover URL is used, and only when the cover list
                                // is non-null and non-empty; otherwise the banner keeps its layout
                                // image.
                                if (response.getData().getSheet().getCover() != null && response.getData().getSheet().getCover().size() > 0) {
                                    Glide.with(SongListActivity.this)
                                            .load(response.getData().getSheet().getCover().get(0))
                                            .placeholder(R.drawable.bitmap_banner)
                                            .into(coverImage);
                                }
                                // The request count is formatted through CommonUtils.formatNumber
                                // before display.
                                numberText.setText(CommonUtils.formatNumber(response.getData().getSheet().getRequestNum()));
                            } catch (Exception ignore) {

                            }
                        } else {
                            // A non-zero code shows the server's message when it is a non-empty
                            // string and falls back to the generic request-error text otherwise.
                            String message = ValidationUtils.isNonEmptyString(response.getMessage()) ? response.getMessage() : getString(R.string.sp_request_error);
                            ToastUtil.showCenteredToast(SongListActivity.this, message);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        hideLoading();
                        // Failures use the throwable's message in the same way, with the same
                        // fallback.
                        String message = ValidationUtils.isNonEmptyString(throwable.getMessage()) ? throwable.getMessage() : getString(R.string.sp_request_error);
                        ToastUtil.showCenteredToast(SongListActivity.this, message);
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.song_list;
    }

    public void showLoading() {
        scrollView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        scrollView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
        //判断跳转来源
        if (redirectFrom != null && redirectFrom.equals("push")) {
            //将flag置为false
            FlagStore.getInstance().setFlag("user_new_7day", false);
            // Both new-user flags are cleared only when this screen was opened from a push; other
            // entries leave them set, so the onSingClick events keep firing.
            FlagStore.getInstance().setFlag("user_new_conversion", false);
        }
    }
}
