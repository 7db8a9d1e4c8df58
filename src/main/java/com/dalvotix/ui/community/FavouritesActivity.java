/*
 * Lists the users who favourited the work given by the "workId" extra, loading 20 at a time.
 * loadFavourites starts at launch, from the status view's retry buttons and whenever the list
 * reaches its bottom; the loading flag stops those calls from overlapping. An empty list uses
 * full-screen loading, empty and error views, while a list with rows uses a footer in the wrapper
 * adapter. Tapping an entry opens that user's home page, and Glide pauses image loading during
 * fast scrolls.
 */
package com.dalvotix.ui.community;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.FavouriteUserResponse;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.community.adapter.FavouriteAdapter;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.CustomActionBar;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.HeaderFooterWrapperAdapter;
import com.dalvotix.view.photopicker.utils.ActivityStateUtils;
import com.dalvotix.view.twinklingRefreshLayoutSupply.NoMoreFooterView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

public class FavouritesActivity extends BaseActivity {

    private CustomActionBar actionBar;
    private EasyStatusView statusView;
    private RecyclerView recyclerView;
    private FavouriteAdapter adapter;

    /**
     * Null when the intent has no extras; it is passed to the server as it is.
     */
    private String workId;

    private HeaderFooterWrapperAdapter adapterWrapper;

    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Vertical pixels moved in one scroll event above which Glide requests are paused.
     */
    private int scrollThreshold = 30;

    /**
     * True only while a request runs; both result callbacks clear it.
     */
    private boolean loading = false;
    private boolean noMoreData = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = (CustomActionBar) findViewById(R.id.id_actionBar);
        recyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        statusView = (EasyStatusView) findViewById(R.id.esvlayout);
        if (getIntent().getExtras() != null) {
            workId = getIntent().getExtras().getString("workId");
        }

        initActionBar();

        adapter = new FavouriteAdapter(this);
        adapter.setOnFavouriteClickListener(new FavouriteAdapter.OnFavouriteClickListener() {
            @Override
            public void onFavouriteClick(final FavouriteUserResponse.FavouritesBean value) {
                // Entries without a user id do not open a profile.
                if (value.getUserId() == null) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("userId", value.getUserId());
                ActivityNavigator.openUserHome(FavouritesActivity.this, bundle);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapterWrapper = new HeaderFooterWrapperAdapter<>(adapter, this);

        recyclerView.setAdapter(adapterWrapper);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // pause image loading while scrolling fast
                if (Math.abs(dy) > scrollThreshold) {
                    Glide.with(FavouritesActivity.this).pauseRequests();
                } else {
                    resumeImageLoading();
                }

                // Fires repeatedly while the list sits at its bottom; loadFavourites drops calls
                // made while a request is running.
                if (!recyclerView.canScrollVertically(1)) {
                    loadFavourites();
                }
            }

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resumeImageLoading();
                }
            }
        });

        statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
            @Override
            public void onRetry() {
                loadFavourites();
            }

            @Override
            public void onEmptyRetry() {
                loadFavourites();
            }
        });

        loadFavourites();
    }

    @Override
    protected void onPause() {
        recyclerView.removeOnScrollListener(scrollListener);
        super.onPause();
    }

    private void initActionBar() {
        actionBar.setActionbarClickedListener(new CustomActionBar.OnActionbarClickedListener() {
            @Override
            public void onActionbarClicked() {
                finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.community_favourites;
    }

    private void loadFavourites() {
        // Offline with nothing shown goes straight to the network-error view. Offline with rows
        // shown still lets the request run.
        if (!NetworkUtils.isNetworkAvailable(this) && adapter.getItemCount() <= 0) {
            statusView.showNetworkError();
            return;
        }

        if (loading || noMoreData) {
            return;
        }

        // A snapshot the callbacks use to choose between full-screen views and the footer.
        final ArrayList<FavouriteUserResponse.FavouritesBean> existingFavourites = adapter.getFavourites();

        if (existingFavourites.size() == 0) {
            statusView.showLoading();
        } else {
            adapterWrapper.setRefreshFooter(new com.lcodecore.tkrefreshlayout.footer.LoadingView(this));
        }

        // the id of the last loaded item is the cursor for the next page
        String lastId = null;
        if (existingFavourites.size() > 0) {
            lastId = existingFavourites.get(existingFavourites.size() - 1).getId();
        }

        loading = true;
        // Asks for up to 20 entries. A null lastId, on a first load, asks for the start of the
        // list.
        ServiceManager.INS.getMideNixService().getFavouriteUsers(lastId, workId, 20).subscribeOn(
                io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers
                .mainThread()).subscribe(new ServerResponseConsumer<FavouriteUserResponse>() {
            @Override
            public void onResponse(final ServerResponse<FavouriteUserResponse> response)
                    throws Exception {

                // Only code 0 changes the list; any other code shows the error view, or hides the
                // loading footer below the users already listed.
                if (response.getCode() == 0) {
                    statusView.hideStatus();
                    ArrayList<FavouriteUserResponse.FavouritesBean> favourites = response.getData()
                            .getFavourites();

                    // An empty page shows the empty view on a first load, or the no-more footer
                    // below existing rows.
                    if (favourites.size() == 0) {
                        if (existingFavourites.size() == 0) {
                            statusView.showEmpty();
                        } else {
                            adapterWrapper.setRefreshFooter(new NoMoreFooterView(FavouritesActivity.this));
                        }
                    } else {
                        statusView.hideStatus();
                        adapter.addFavourites(favourites);
                        adapterWrapper.notifyDataSetChanged();
                    }

                } else if (existingFavourites.size() == 0) {
                    statusView.showError();
                } else {
                    // Removes the loading footer and keeps the rows already listed.
                    adapterWrapper.setRefreshFooter(null);
                }

                loading = false;
            }
        }, new ErrorConsumer() {
            // On failure, only an empty list switches to the network-error view.
            @Override
            public void handleError(final Throwable throwable) throws Exception {
                loading = false;
                if (existingFavourites.size() == 0) {
                    statusView.showNetworkError();
                }
            }
        });
    }

    /**
     * Resumes Glide only while the activity is active.
     */
    private void resumeImageLoading() {
        if (!ActivityStateUtils.isActive(this)) {
            return;
        }

        Glide.with(this).resumeRequests();
    }

}
