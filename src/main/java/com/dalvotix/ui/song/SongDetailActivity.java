/*
 * Shows one song's cover, title, artist and size, with two pager tabs of best collab and solo
 * works and a button that starts singing the song. onCreate takes the song from the intent, or
 * builds one from only its musicId, and binds whatever fields it already has. loadSongDetail then
 * fetches the full details and copies them back into the same song object. It rebinds the header
 * and hands each work list to its tab fragment, and either tab fragment can call loadSongDetail
 * again to retry. A "push" redirect source links onClick and onDestroy through the shared
 * "topic_new_song" flag.
 */
package com.dalvotix.ui.song;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.Song;
import com.dalvotix.bean.SongDetail;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.recommend.FlagStore;
import com.dalvotix.constants.LogEventConst;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.view.NavigationTabStrip;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class SongDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private ImageView fullCoverView, coverImage;
    private TextView musicNameText, artistText, sizeText;
    private TextView singButton;
    private ViewPager viewPager;
    private NavigationTabStrip tabStrip;
    private Song song;
    private SongDetail songDetail;
    private BestWorksFragment chorusFragment, soloFragment;
    private List<Fragment> fragments = new ArrayList<>();
    private Disposable disposable;
    /**
     * Entry source read from the intent extras; only the value "push" changes behaviour, in the
     * onClick analytics and in onDestroy flag clearing.
     */
    private String redirectFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no full Song is passed, a bare Song holding only the musicId extra is built, so the
        // header starts blank until the detail request fills it in; song is non-null from here on.
        song = (Song) getIntent().getSerializableExtra("song");
        if (song == null) {
            song = new Song();
            String musicId = getIntent().getStringExtra("musicId");
            song.setMusicId(musicId);
        }
        //获取跳转来源
        if (getIntent().getExtras() != null) {
            redirectFrom = getIntent().getExtras().getString("redirectFrom");
        }
        // initViews must run before initPager because initPager attaches the pager to tabStrip,
        // which initViews looks up.
        initViews();
        initPager();
        // Binds the intent-supplied fields at once so a passed Song shows immediately, before any
        // network response.
        bindSongInfo();
        loadSongDetail();
        AnalyticsTracker.logEvent("song_details_open");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.song_detail;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            // Stops the callbacks of the stored request so they cannot touch views after the
            // activity is gone.
            disposable.dispose();
        }
        //判断跳转来源
        if (redirectFrom != null && redirectFrom.equals("push")) {
            //将flag置为false
            FlagStore.getInstance().setFlag("topic_new_song", false);
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.backIv);
        fullCoverView = (ImageView) findViewById(R.id.fullCoverIv);
        coverImage = (ImageView) findViewById(R.id.coverIv);
        musicNameText = (TextView) findViewById(R.id.musicNameTv);
        artistText = (TextView) findViewById(R.id.artistTv);
        sizeText = (TextView) findViewById(R.id.sizeTv);
        singButton = (TextView) findViewById(R.id.singButton);
        tabStrip = (NavigationTabStrip) findViewById(R.id.nts);
        // Title order (collabs, then solos) must match the fragment order added in initPager:
        // index 0 is chorusFragment and index 1 is soloFragment.
        tabStrip.setTitles(new String[]{getResources().getString(R.string.sp_best_collabs), getResources().getString(R.string.sp_sp_best_solos)});
        singButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void initPager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        Bundle collabArgs = new Bundle();
        collabArgs.putString("type", BestWorksFragment.TYPE_BEST_COLLABS);
        chorusFragment = new BestWorksFragment();
        chorusFragment.setArguments(collabArgs);
        fragments.add(chorusFragment);
        Bundle soloArgs = new Bundle();
        soloArgs.putString("type", BestWorksFragment.TYPE_BEST_SOLOS);
        soloFragment = new BestWorksFragment();
        soloFragment.setArguments(soloArgs);
        fragments.add(soloFragment);
        // Both tabs retry through loadSongDetail, which reloads the song and both lists together,
        // so a retry from either tab refreshes both tabs.
        soloFragment.setRetryListener(new BestWorksFragment.RetryListener() {
            @Override
            public void onRetry() {
                loadSongDetail();
            }
        });
        chorusFragment.setRetryListener(new BestWorksFragment.RetryListener() {
            @Override
            public void onRetry() {
                loadSongDetail();
            }
        });
        // The adapter hands out the same two instances held in fragments, so chorusFragment and
        // soloFragment stay the objects the pager actually shows.
        FragmentPagerAdapter adapter=new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Selecting a page clears the network-error state on that page's fragment;
                // position 0 is collabs and 1 is solos.
                if (position == 0) {
                    chorusFragment.updateNetworkStatus(false);
                } else if (position == 1) {
                    soloFragment.updateNetworkStatus(false);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.singButton:
                if (song != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("song_engin_name", song.getName());
                    bundle.putString("song_engin_id", song.getMusicId());
                    bundle.putString("song_engin_singers", song.getArtists());
                    SongNavigator.startSong(this, bundle);
                    AnalyticsTracker.logEnumEvent("sing_touch", LogEventConst.Location.location,
                            LogEventConst.Location.Tag.songDetail.tagName);
                    //判断跳转来源 如果来源是push 且 flag有效 则发送sing_touch_newsong事件
                    if (redirectFrom != null && redirectFrom.equals("push")) {
                        // sing_touch_newsong fires only when this screen came from a push and the
                        // "topic_new_song" flag is still set; onDestroy clears the flag when such
                        // a push-opened screen closes.
                        if (FlagStore.getInstance().isFlagEnabled("topic_new_song")) {
                            AnalyticsTracker.logEvent("sing_touch_newsong");
                        }
                    }
                }
                break;
        }
    }

    private void loadSongDetail() {
        // songDetail is replaced with an empty object on each call; the callbacks read the
        // response data directly from the ServerResponse instead.
        songDetail = new SongDetail();
        if (song == null) {
            return;
        }
        // Requests details for the current musicId with a second argument of "0" on the io
        // scheduler, delivering results on the main thread so the callbacks may touch views. Each
        // call replaces the stored disposable.
        disposable = ServiceManager.INS.getMideNixService().getSongDetail(song.getMusicId(), "0")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<SongDetail>() {
                    @Override
                    public void onResponse(ServerResponse<SongDetail> response) throws Exception {
                        // Code 0 is success: the music fields overwrite the song's name, size,
                        // cover and artists, the header is rebound and both tabs leave their error
                        // state. Any other code puts both tabs into the error state, the same as a
                        // thrown error.
                        if (response.getCode() == 0) {
                            song.setName(response.getData().getMusic().getName());
                            song.setSize(response.getData().getMusic().getSize());
                            song.setCover(response.getData().getMusic().getCover());
                            song.setArtists(response.getData().getMusic().getArtists());
                            bindSongInfo();
                            chorusFragment.setUseToast(true);
                            chorusFragment.updateNetworkStatus(false);
                            soloFragment.setUseToast(true);
                            soloFragment.updateNetworkStatus(false);
                            // Each work list is shown only when present; a null list leaves that
                            // tab without works.
                            if (response.getData().getChorusRecommends() != null) {
                                chorusFragment.showWorks(response.getData().getChorusRecommends(), song);
                            }
                            if (response.getData().getSoloRankinglists() != null) {
                                soloFragment.showWorks(response.getData().getSoloRankinglists(), song);
                            }
                        } else {
                            chorusFragment.updateNetworkStatus(true);
                            soloFragment.updateNetworkStatus(true);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        chorusFragment.updateNetworkStatus(true);
                        soloFragment.updateNetworkStatus(true);
                    }
                });
    }

    private void bindSongInfo() {
        if (song != null) {
            Glide.with(this)
                    .load(song.getCover() != null ? song.getCover() : Integer.valueOf(R.drawable.bitmap_square))
                    .placeholder(R.drawable.bitmap_square)
                    .into(coverImage);
            Glide.with(this)
                    .load(song.getCover() != null ? song.getCover() : Integer.valueOf(R.drawable.bitmap_square))
                    .bitmapTransform(new Transformation[]{new jp.wasabeef.glide.transformations.RoundedCornersTransformation(this, 10, 4)})
                    .into(fullCoverView);
            // Text fields take the song's values as they are; for a musicId-only song they may be
            // null until the details arrive.
            musicNameText.setText(song.getName());
            artistText.setText(song.getArtists());
            sizeText.setText(song.getSize());
        }
    }
}
