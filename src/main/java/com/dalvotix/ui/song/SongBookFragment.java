/*
 * Drives the home song book screen through a cache-then-network pattern used twice. Banners go
 * loadCachedBanners → loadBanners → showBanners, and songs go loadSongs → loadSongsFromNetwork;
 * each cached step hands off to its network step whether it succeeded or failed. onCreate computes
 * sizes, onCreateView binds views and registers the observer, and onActivityCreated starts both
 * chains, so the views exist before any request is made. EasyStatusView reflects only the song
 * list, while banner failures stay silent. update() reruns just the network step for whatever
 * ContentChangeTracker flags, and onDestroy tears down the banner, the observer and the last song
 * request.
 */
package com.dalvotix.ui.song;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseFragment;
import com.dalvotix.bean.BannerData;
import com.dalvotix.bean.Song;
import com.dalvotix.bean.SongsData;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.MideNixLocationManager;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.ContentChangeTracker;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.common.recommend.FlagStore;
import com.dalvotix.constants.LogEventConst;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.song.adapter.SongAdapter;
import com.dalvotix.ui.user.WebPageActivity;
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.utils.ScreenUtil;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.NestFullListView.NestFullListAdapter;
import com.dalvotix.view.NestFullListView.NestFullListView;
import com.dalvotix.view.NestFullListView.NestViewHolder;
import com.dalvotix.view.SingButton;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Home song book screen: a banner carousel, four entry buttons and a recommended song list. It
 * observes MideNixLocationManager so that a "shortNameUpdate" event can refetch whatever
 * ContentChangeTracker reports as changed.
 */
public class SongBookFragment extends BaseFragment implements View.OnClickListener, Observer {
    private static final String TAG = "SongBookFragment";
    private Banner bannerView;
    private NestFullListView songListView;
    private NestFullListAdapter songAdapter;
    /**
     * Created once in onCreate and handed to the banner in setupBanner; it sizes each image from
     * the screen width at draw time.
     */
    private GlideImageLoader imageLoader;
    private EasyStatusView statusView;
    private SharedPreferences cachePrefs;
    /**
     * Cover size in pixels, converted once from SongAdapter.coverSize dp and passed to
     * resizeImageUrl for every row's cover.
     */
    private int coverSize;
    /**
     * Holds only the most recent song request: loadSongs and loadSongsFromNetwork each overwrite
     * it, and onDestroy disposes whatever it holds at that moment.
     */
    private Disposable songsDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.imageLoader = new GlideImageLoader();
        this.coverSize = DensityUtils.dp2px(this.getContext(), SongAdapter.coverSize);
        this.cachePrefs = this.getContext().getSharedPreferences("cacheDate", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.song_books_fragment, container, false);
        this.bannerView = (Banner)view.findViewById(R.id.banner);
        this.songListView = (NestFullListView)view.findViewById(R.id.recommond_songs);
        view.findViewById(R.id.id_singstar).setOnClickListener(this);
        view.findViewById(R.id.id_rank).setOnClickListener(this);
        view.findViewById(R.id.id_classify).setOnClickListener(this);
        view.findViewById(R.id.opera_arias).setOnClickListener(this);
        this.statusView = (EasyStatusView)view.findViewById(R.id.esvlayout);
        // Retry and reload both restart at the cached step, so a tap shows the loading view and
        // then runs the whole cached-then-network chain again.
        this.statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
            @Override
            public void onRetry() {
                SongBookFragment.this.loadSongs();
            }

            @Override
            public void onReload() {
                SongBookFragment.this.loadSongs();
            }
        });
        // The matching deleteObserver call is in onDestroy(), which limits the registration to the
        // lifetime of this view.
        MideNixLocationManager.getInstance().addObserver(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Banner first, then songs; both rely on views found in onCreateView, which is why neither
        // can run earlier in onCreate.
        this.setupBanner();
        this.setupSongList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_classify:
                ActivityNavigator.startActivity(this.getActivity(), SongCategoryActivity.class);
                return;
            case R.id.id_rank:
                ActivityNavigator.startActivity(this.getActivity(), RankActivity.class);
                return;
            case R.id.id_singstar:
                ActivityNavigator.startActivity(this.getActivity(), SingerActivity.class);
                return;
            case R.id.opera_arias:
                // The freestyle entry passes an empty Bundle, unlike startSing, which fills in the
                // song id, name and singers.
                SongNavigator.startSong(getContext(), new Bundle());
                AnalyticsTracker.logEvent("freestyle_touch");
                return;
            default:
                return;
        }
    }

    /**
     * Returns {width, height} at a 3:1 ratio; integer division truncates, so a 1080 px screen
     * gives {1080, 360} and a 1081 px screen also gives height 360.
     */
    private int[] getBannerSize() {
        int screenWidth = ScreenUtil.getScreenWidth(getContext());
        return new int[]{screenWidth, screenWidth / 3};
    }

    /**
     * Only the height is changed; the width keeps whatever the layout file set.
     */
    private void updateBannerHeight() {
        int[] bannerSize = this.getBannerSize();
        ViewGroup.LayoutParams params = this.bannerView.getLayoutParams();
        params.height = bannerSize[1];
        this.bannerView.setLayoutParams(params);
    }

    private void setupBanner() {
        this.updateBannerHeight();
        // The loader has to be in place before showBanners calls setImages, since the carousel
        // draws each page through it.
        this.bannerView.setImageLoader(this.imageLoader);
        this.bannerView.isAutoPlay(true);
        this.bannerView.setDelayTime(5000);
        this.bannerView.setIndicatorGravity(6);
        // Starts the banner chain; auto play and the delay set above take effect once showBanners
        // calls start().
        this.loadCachedBanners();
    }

    private void loadBanners() {
        // The banner key is marked read before the request is sent, so it is cleared even when
        // this fetch later fails.
        ContentChangeTracker.getInstance().markRead(ContentChangeTracker.bannerKey);
        ServiceManager.INS.getMideNixService().getBanners(false).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ServerResponseConsumer<BannerData>() {
            @Override
            public void onResponse(ServerResponse<BannerData> result) throws Exception {
                // A non-zero code is ignored, leaving whatever banners are already on screen.
                if (result.getCode() == 0) {
                    ArrayList<com.dalvotix.bean.Banner> banners = result.getData().getBanners();
                    SongBookFragment.this.showBanners(banners);
                }
            }
        }, new ErrorConsumer() {
            // Network errors are swallowed, so the banners shown from the cached step stay in
            // place.
            @Override
            public void handleError(Throwable e) throws Exception {
            }
        });
    }

    // Shows the cached banners first, then refreshes them from the network.
    private void loadCachedBanners() {
        ServiceManager.INS.getMideNixService().getBanners(true).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ServerResponseConsumer<BannerData>() {
            @Override
            public void onResponse(ServerResponse<BannerData> result) throws Exception {
                if (result.getCode() == 0) {
                    ArrayList<com.dalvotix.bean.Banner> banners = result.getData().getBanners();
                    SongBookFragment.this.showBanners(banners);
                }

                // The network step runs after every cached result, including a non-zero code, so a
                // cache miss still leads to a fresh fetch.
                SongBookFragment.this.loadBanners();
            }
        }, new ErrorConsumer() {
            @Override
            public void handleError(Throwable e) throws Exception {
                // A failed cache read also falls through to the network, so the chain never stops
                // at the cached step.
                SongBookFragment.this.loadBanners();
            }
        });
    }

    private void showBanners(final ArrayList<com.dalvotix.bean.Banner> banners) {
        // A response can arrive after onDestroy() has released bannerView and set it to null; this guard
        // drops that response.
        if (this.bannerView == null) {
            return;
        }

        // Image URLs are collected in the same order as banners, which lets the click listener map
        // a page position straight back to banners.get(position).
        List<String> images = new ArrayList<>();
        if (banners.size() > 0) {
            for (com.dalvotix.bean.Banner banner : banners) {
                images.add(banner.getImage());
            }
        }

        // An empty list keeps the previous images and click listener rather than clearing the carousel.
        if (images.size() == 0) {
            return;
        }
        this.bannerView.setImages(images);

        // A new listener replaces the old one on every call and captures this call's banners list,
        // so clicks resolve against the images just set.
        this.bannerView.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                com.dalvotix.bean.Banner banner = banners.get(position);
                // The click is logged with the banner id before any navigation, for every banner
                // type.
                Bundle eventParams = new Bundle();
                eventParams.putString("uuid", banner.getId());
                AnalyticsTracker.logEvent("banner_touch", eventParams);
                // Type "url" opens the address in WebPageActivity with an empty title, "native"
                // hands it to openSchemeUrl, and any other type only logs the event.
                if (banner.getType().equals("url")) {
                    String urlStr = banner.getAttributes().getUrl();
                    Bundle extras = new Bundle();
                    extras.putString("url", urlStr);
                    extras.putString("title", "");
                    ActivityNavigator.startActivity(SongBookFragment.this.getContext(), WebPageActivity.class, extras);
                } else if (banner.getType().equals("native")) {
                    String url = banner.getAttributes().getUrl();
                    CommonUtils.openSchemeUrl(url, SongBookFragment.this.getActivity());
                }
            }
        });
        if (images.size() > 0) {
            this.bannerView.start();
        }
    }

    private void setupSongList() {
        // The adapter starts empty; loadSongs and loadSongsFromNetwork fill it later through
        // setData.
        this.songAdapter = new NestFullListAdapter<Song>(R.layout.song_item, new ArrayList<>()) {
            @Override
            public void convert(int position, final Song song, NestViewHolder holder) {
                Log.i("嵌套一层时的getView()执行情况：", String.valueOf(position));
                holder.setText(R.id.id_name, song.getName());
                holder.setText(R.id.id_size, song.getSize());
                holder.setText(R.id.id_author, song.getArtists());
                // Shows the request count in compact form, a space, then the sp_hits string.
                holder.setText(R.id.id_singNums, CommonUtils.formatNumberCompact(song.getRequestNum()) + " " + SongBookFragment.this.getString(R.string.sp_hits));
                SingButton singButton = (SingButton)holder.findViewById(R.id.id_singbtn);
                // The sing button starts singing directly, while a tap elsewhere on the row opens
                // the song detail screen instead.
                singButton.setSingButtonListener(new SingButton.SingButtonListener() {
                    @Override
                    public void onButtonClick(View v) {
                        SongBookFragment.this.startSing(song);
                    }
                });
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.openSongDetail(SongBookFragment.this.getActivity(), song);
                    }
                });
                // Every row is forced to 78 dp, converted to pixels, whatever height the row
                // layout declares.
                int rowHeight = DensityUtils.dp2px(SongBookFragment.this.getContext(), 78.0F);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
                holder.getConvertView().setLayoutParams(params);
                ImageView imgView = (ImageView)holder.findViewById(R.id.id_coverUri);
                // The cover URL is rewritten by resizeImageUrl for coverSize pixels before Glide
                // loads it, and bitmap_square shows until the image arrives.
                Glide.with(SongBookFragment.this.getContext()).load(CommonUtils.resizeImageUrl(song.getCover(), SongBookFragment.this.coverSize)).placeholder(R.drawable.bitmap_square).into(imgView);
                // The num view in song_item is hidden for every row of this list.
                holder.findViewById(R.id.num).setVisibility(View.GONE);
            }
        };
        this.songListView.setAdapter(this.songAdapter);
        this.loadSongs();
    }

    // Shows the cached songs first, then refreshes them from the network.
    private void loadSongs() {
        // Loading is shown once at the start; if the cached step fails or returns a non-zero code,
        // it stays until the network step replaces it.
        this.statusView.showLoading();
        this.songsDisposable = ServiceManager.INS.getMideNixService().getRecommendedSongs(true).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ServerResponseConsumer<SongsData>() {
            @Override
            public void onResponse(ServerResponse<SongsData> result) throws Exception {
                if (result.getCode() == 0) {
                    SongBookFragment.this.statusView.showContent();
                    // Cached songs replace the list at once, and refresh() follows setData so the
                    // nested list redraws with the new rows.
                    SongBookFragment.this.songAdapter.setData(result.getData().getMusics());
                    SongBookFragment.this.songListView.refresh();
                }

                // The network step always follows, so the cached list only stands until fresh data
                // arrives.
                SongBookFragment.this.loadSongsFromNetwork();
            }
        }, new ErrorConsumer() {
            @Override
            public void handleError(Throwable e) throws Exception {
                SongBookFragment.this.loadSongsFromNetwork();
            }
        });
    }

    private void loadSongsFromNetwork() {
        // Clears the recommend key's change mark, which update() checks before calling this method
        // again.
        ContentChangeTracker.getInstance().markRead(ContentChangeTracker.recommendKey);
        this.songsDisposable = ServiceManager.INS.getMideNixService().getRecommendedSongs(false).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ServerResponseConsumer<SongsData>() {
            @Override
            public void onResponse(ServerResponse<SongsData> result) throws Exception {
                // Content is shown first for any response; the branches below may then replace it
                // with the empty or error view.
                SongBookFragment.this.statusView.showContent();
                if (result.getCode() == 0) {
                    // An empty successful response shows the empty view and leaves the previous
                    // rows, such as cached ones, in the adapter.
                    if (result.getData().getMusics().size() == 0) {
                        SongBookFragment.this.statusView.showEmpty();
                    } else {
                        SongBookFragment.this.songAdapter.setData(result.getData().getMusics());
                        SongBookFragment.this.songListView.refresh();
                    }

                    // Even a successful response is followed by the no-network toast when the
                    // device reports no connection at this moment.
                    if (!NetworkUtils.isNetworkAvailable(SongBookFragment.this.getContext())) {
                        NetworkDialogs.showNetworkToast(SongBookFragment.this.getContext());
                    }
                } else {
                    // A non-zero code shows the error view; updateEmptyState(false) may then swap
                    // it for the no-network view when the list is empty and the device is offline.
                    SongBookFragment.this.statusView.showError();
                    SongBookFragment.this.updateEmptyState(false);
                }
            }
        }, new ErrorConsumer() {
            @Override
            public void handleError(Throwable e) throws Exception {
                // A thrown error leaves the status view alone first: with songs already listed and
                // a connection present the screen stays as the cached step left it, while an empty
                // list moves to no-network or error.
                SongBookFragment.this.updateEmptyState(true);
            }
        });
    }

    /**
     * With songs listed and no network, only a toast is shown. With no songs and no network, the
     * no-network view is shown. With no songs and a network, the error view is shown only when
     * showEmptyError is true. The method returns at once when getContext() returns null.
     */
    public void updateEmptyState(boolean showEmptyError) {
        if (getContext() == null) {
            return;
        }
        // songAdapter is null only before setupSongList has run; then the first branch is skipped
        // and the method can at most show the toast.
        if (this.songAdapter != null && this.songAdapter.getData().size() <= 0) {
            if (!NetworkUtils.isNetworkAvailable(this.getContext())) {
                this.statusView.showNoNetwork();
            } else if (showEmptyError) {
                this.statusView.showError();
            }
        } else if (!NetworkUtils.isNetworkAvailable(this.getContext())) {
            NetworkDialogs.showNetworkToast(this.getContext());
        }
    }

    private void startSing(Song song) {
        Bundle extras = new Bundle();
        // The three song_engin_* extras carry the song's id, name and artists to SongNavigator.
        extras.putString("song_engin_id", song.getMusicId());
        extras.putString("song_engin_name", song.getName());
        extras.putString("song_engin_singers", song.getArtists());
        SongNavigator.startSong(this.getActivity(), extras);
        // Every sing tap logs sing_touch tagged with the front page location.
        AnalyticsTracker.logEnumEvent("sing_touch", LogEventConst.Location.location, LogEventConst.Location.Tag.frontPage.tagName);
        // The flags are checked in order, so a user with both flags set logs only
        // sing_touch_nextday.
        if (FlagStore.getInstance().isFlagEnabled("user_new_nextday")) {
            AnalyticsTracker.logEvent("sing_touch_nextday");
        } else if (FlagStore.getInstance().isFlagEnabled("user_new_30day")) {
            AnalyticsTracker.logEvent("sing_touch_thirtydays");
        }
    }

    @Override
    public void onDestroy() {
        // The banner is stopped and released before the field is set to null; the null then makes
        // showBanners ignore any banner response still in flight.
        if (this.bannerView != null) {
            this.bannerView.stopAutoPlay();
            this.bannerView.releaseBanner();
            this.bannerView = null;
        }

        MideNixLocationManager.getInstance().deleteObserver(this);
        if (this.songsDisposable != null) {
            // Disposes the song request last stored in songsDisposable, whichever of the two load
            // methods stored it.
            this.songsDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only an UpdateEvent of type "shortNameUpdate" triggers work; any other argument is
        // ignored.
        if (arg instanceof MideNixLocationManager.UpdateEvent && ((MideNixLocationManager.UpdateEvent)arg).getType().equals("shortNameUpdate")) {
            // Each key is checked on its own, so songs, banners, both or neither may be refetched;
            // the refetch skips the cached step and the loading view.
            if (ContentChangeTracker.getInstance().hasChanged(ContentChangeTracker.recommendKey)) {
                this.loadSongsFromNetwork();
            }

            if (ContentChangeTracker.getInstance().hasChanged(ContentChangeTracker.bannerKey)) {
                this.loadBanners();
            }
        }
    }

    /**
     * Declared as an inner class so loadImage can read the enclosing fragment's getBannerSize() at
     * draw time.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, View imageView) {
            this.loadImage(context, path, (ImageView)imageView);
        }

        public void loadImage(Context context, Object path, ImageView imageView) {
            int[] bannerSize = SongBookFragment.this.getBannerSize();
            // Multiplying before dividing keeps precision: a 1080 px screen gives 1080 * 280 / 720
            // = 420 px, taller than the 360 px view height from getBannerSize.
            int imageHeight = bannerSize[0] * 280 / 720;
            // override() asks Glide for that exact pixel size, with bitmap_banner as the
            // placeholder.
            Glide.with(context).load(path).placeholder(R.drawable.bitmap_banner).override(bannerSize[0], imageHeight).into(imageView);
        }
    }
}
