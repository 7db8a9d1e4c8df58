/*
 * Shows song categories in two three-column grids, one for languages and one for styles, inside
 * one scrolling container. onCreate builds both adapters before loadCachedCategories starts,
 * because each response callback writes straight into them. The cached request always hands off to
 * loadCategories, which stores fresh lists, sets dataLoaded and lets updateStatus choose between
 * content, error, no-network view or toast. Tapping a category opens SongsActivity with its id,
 * name and typeName; the back button finishes the screen and the search button opens
 * SearchActivity.
 */
package com.dalvotix.ui.song;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.SongCategory;
import com.dalvotix.bean.SongCategoryData;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.song.adapter.SongCategoryAdapter;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.EasyStatusView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;

public class SongCategoryActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private ImageView searchButton;
    private RequestManager glide;
    private RecyclerView languageList;
    private RecyclerView styleList;
    private SongCategoryAdapter languageAdapter;
    private SongCategoryAdapter styleAdapter;
    private NestedScrollView container;
    /**
     * Replaced with the response lists on every successful load, and handed to the adapters
     * through setCategories each time.
     */
    private ArrayList<SongCategory> languages;
    private ArrayList<SongCategory> styles;
    private EasyStatusView statusView;
    /**
     * Becomes true after the first network response with code 0 and is never reset; updateStatus
     * then prefers a toast over the no-network view.
     */
    private boolean dataLoaded = false;
    /**
     * Holds only the latest request; each load method overwrites it, and onDestroy disposes what
     * it holds then.
     */
    private Disposable disposable;

    @Override
    protected int getLayoutId() {
        return R.layout.song_cateogry;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.backButton = (ImageView)this.findViewById(R.id.id_backBtn);
        this.searchButton = (ImageView)this.findViewById(R.id.id_searchBtn);
        this.languageList = (RecyclerView)this.findViewById(R.id.rv_categoryByLanguages);
        this.styleList = (RecyclerView)this.findViewById(R.id.rv_categoryByStyles);
        this.container = (NestedScrollView)this.findViewById(R.id.id_container);
        this.statusView = (EasyStatusView)this.findViewById(R.id.esvlayout);
        this.backButton.setOnClickListener(this);
        this.searchButton.setOnClickListener(this);
        // One Glide RequestManager tied to this activity is shared by both adapters.
        this.glide = Glide.with(this);
        this.languages = new ArrayList<>();
        // Both adapters must exist before loadCachedCategories runs, since its callbacks call
        // setCategories and notifyDataSetChanged on them.
        this.setupLanguageList();
        this.setupStyleList();
        this.loadCachedCategories();
        // Retry and reload restart at the cached step, so each tap shows loading and runs both
        // requests again.
        this.statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
            @Override
            public void onRetry() {
                SongCategoryActivity.this.loadCachedCategories();
            }

            @Override
            public void onReload() {
                SongCategoryActivity.this.loadCachedCategories();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_backBtn:
                this.finish();
                break;
            case R.id.id_searchBtn:
                ActivityNavigator.startActivity(this, SearchActivity.class);
        }

    }

    // Shows the cached categories first, then refreshes them from the network.
    public void loadCachedCategories() {
        // Loading stays up if the cached read fails or returns a non-zero code, until
        // loadCategories clears it.
        this.statusView.showLoading();
        disposable = ServiceManager.INS.getMideNixService().getSongCategories(true).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ServerResponseConsumer<SongCategoryData>() {
            @Override
            public void onResponse(ServerResponse<SongCategoryData> result) throws Exception {
                if (result.getCode() == 0) {
                    SongCategoryActivity.this.statusView.showContent();
                    SongCategoryActivity.this.languages = result.getData().getLanguages();
                    SongCategoryActivity.this.styles = result.getData().getStyles();
                    SongCategoryActivity.this.languageAdapter.setCategories(SongCategoryActivity.this.languages);
                    SongCategoryActivity.this.styleAdapter.setCategories(SongCategoryActivity.this.styles);
                    SongCategoryActivity.this.languageAdapter.notifyDataSetChanged();
                    SongCategoryActivity.this.styleAdapter.notifyDataSetChanged();
                }

                // The network request follows every cached result, success or not.
                SongCategoryActivity.this.loadCategories();
            }
        }, new ErrorConsumer() {
            @Override
            public void handleError(Throwable error) throws Exception {
                SongCategoryActivity.this.loadCategories();
            }
        });
    }

    public void loadCategories() {
        disposable = ServiceManager.INS.getMideNixService().getSongCategories(false).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ServerResponseConsumer<SongCategoryData>() {
            @Override
            public void onResponse(ServerResponse<SongCategoryData> result) throws Exception {
                // Content is shown for any response before updateStatus decides whether to cover
                // it with an error or no-network view.
                SongCategoryActivity.this.statusView.showContent();
                if (result.getCode() == 0) {
                    SongCategoryActivity.this.languages = result.getData().getLanguages();
                    SongCategoryActivity.this.styles = result.getData().getStyles();
                    SongCategoryActivity.this.languageAdapter.setCategories(SongCategoryActivity.this.languages);
                    SongCategoryActivity.this.styleAdapter.setCategories(SongCategoryActivity.this.styles);
                    SongCategoryActivity.this.languageAdapter.notifyDataSetChanged();
                    SongCategoryActivity.this.styleAdapter.notifyDataSetChanged();
                    SongCategoryActivity.this.dataLoaded = true;
                    // Passing false means an empty result while online keeps the content view
                    // instead of the error view.
                    SongCategoryActivity.this.updateStatus(false);
                } else {
                    SongCategoryActivity.this.updateStatus(true);
                }

            }
        }, new ErrorConsumer() {
            @Override
            public void handleError(Throwable error) throws Exception {
                // A thrown error is handled like a non-zero code: content first, then
                // updateStatus(true).
                SongCategoryActivity.this.statusView.showContent();
                SongCategoryActivity.this.updateStatus(true);
            }
        });
    }

    private void updateStatus(boolean showErr) {
        // Trace: both grids empty and offline gives a toast if dataLoaded is true, else the
        // no-network view; empty and online shows the error view only when showErr is true; with
        // any category listed, offline gives only a toast and online changes nothing.
        if (this.isCategoryEmpty()) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                if (this.dataLoaded) {
                    NetworkDialogs.showNetworkToast(this);
                } else {
                    this.statusView.showNoNetwork();
                }
            } else if (showErr) {
                this.statusView.showError();
            }
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            NetworkDialogs.showNetworkToast(this);
        }

    }

    /**
     * The screen counts as empty only when both adapters return 0 from getItemCount().
     */
    private boolean isCategoryEmpty() {
        return this.languageAdapter.getItemCount() == 0 && this.styleAdapter.getItemCount() == 0;
    }

    public void setupLanguageList() {
        // Three columns; nested scrolling is turned off so the surrounding NestedScrollView
        // scrolls both grids as one.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        this.languageList.setLayoutManager(layoutManager);
        this.languageList.setNestedScrollingEnabled(false);
        this.languageAdapter = new SongCategoryAdapter(this, this.glide, this.languages, 3);
        this.languageList.setAdapter(this.languageAdapter);
        this.languageAdapter.setOnCategoryClickListener(new SongCategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(HashMap category) {
                Bundle b = new Bundle();
                // All three keys are read with toString(), so each tapped language category needs
                // id, name and typeName present.
                b.putString("id", category.get("id").toString());
                b.putString("name", category.get("name").toString());
                b.putString("typeName", category.get("typeName").toString());
                ActivityNavigator.startActivity(SongCategoryActivity.this, SongsActivity.class, b);
            }
        });
    }

    public void setupStyleList() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        this.styleList.setLayoutManager(layoutManager);
        this.styleList.setNestedScrollingEnabled(false);
        this.styleAdapter = new SongCategoryAdapter(this, this.glide, this.styles, 3);
        this.styleList.setAdapter(this.styleAdapter);
        this.styleAdapter.setOnCategoryClickListener(new SongCategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(HashMap category) {
                // Any failure below, such as a missing name or typeName, is caught and the tap
                // does nothing.
                try {
                    Bundle b = new Bundle();
                    // A missing style id is sent as an empty string rather than failing.
                    if (category.get("id") == null) {
                        b.putString("id", "");
                    } else {
                        b.putString("id", category.get("id").toString());
                    }

                    b.putString("name", category.get("name").toString());
                    b.putString("typeName", category.get("typeName").toString());
                    ActivityNavigator.startActivity(SongCategoryActivity.this, SongsActivity.class, b);
                } catch (Exception ignored) {
                }

            }
        });
    }
}
