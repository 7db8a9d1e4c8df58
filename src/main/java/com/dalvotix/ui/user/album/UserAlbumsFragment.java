/*
 * Shows one user's photo gallery as a three-column staggered grid and loads it page by page from
 * the server, using the last loaded image id as the cursor. onCreate builds the photo list and
 * adapter; onCreateView wraps the adapter with a footer loading panel, wires the status, click and
 * scroll listeners and starts the first load. The loading and hasMore flags, set by loadPhotos and
 * its callbacks, keep scroll and retry triggers from running two requests at once or asking past
 * the last page. Glide requests pause during fast scrolling and resume when scrolling slows or
 * stops.
 */
package com.dalvotix.ui.user.album;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.Photo;
import com.dalvotix.bean.PhotosData;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.HeaderFooterAdapter;
import com.dalvotix.view.LoadingPanel;
import com.dalvotix.view.photopicker.PhotoPagerIntents;
import com.dalvotix.view.photopicker.listener.PhotoItemClickListener;
import com.dalvotix.view.photopicker.utils.ActivityStateUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class UserAlbumsFragment extends Fragment {
    private PhotoPickerAdapter adapter;
    private EasyStatusView statusView;
    private HeaderFooterAdapter loadMoreAdapter;
    private LoadingPanel loadingPanel;
    private ArrayList<Photo> photos;
    /**
     * Column count shared by the adapter and the grid layout manager.
     */
    int spanCount = 3;
    private boolean hasMore = true;
    private boolean loading = false;
    /**
     * Pending gallery request, disposed in onDestroyView.
     */
    private Disposable loadDisposable;
    private String userId;
    private RequestManager glideManager;
    /**
     * Set after the first response with code 0; updateEmptyState uses it to choose a toast over
     * the full no-network view.
     */
    private boolean loadedOnce = false;

    /**
     * Scroll distance in pixels per event above which image loading pauses.
     */
    private int scrollThreshold = 30;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // userId is read from the userId argument, defaulting to an empty string when the key is
        // absent; without any arguments it stays null.
        Bundle extra = getArguments();
        if (extra != null ) {
            userId= extra.getString("userId", "");
        }

        photos = new ArrayList<>();

        glideManager = Glide.with(this);

        // Built here, before onCreateView, because onCreateView wraps this adapter.
        adapter = new PhotoPickerAdapter(getActivity(), glideManager, photos, spanCount, false, false, 0, false);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setUserVisibleHint(true);

        loadingPanel = new LoadingPanel(getContext());
        // The footer panel stays hidden until a load starts.
        loadingPanel.hide();

        loadMoreAdapter = new HeaderFooterAdapter(adapter);
        loadMoreAdapter.addFooterView(loadingPanel);
        final View view = inflater.inflate(R.layout.user_albums_fragment, container, false);
        RecyclerView photoList = (RecyclerView) view.findViewById(R.id.rv_albums);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        // Lets the grid move items between columns to close the gaps that uneven item heights
        // leave.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        photoList.setLayoutManager(layoutManager);
        photoList.setAdapter(loadMoreAdapter);

        statusView = (EasyStatusView) view.findViewById(R.id.esvlayout);
        statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener(){
            @Override
            public void onRetry() {
                loadPhotos();
            }

            @Override
            public void onReload() {
                loadPhotos();
            }
        });

        adapter.setPhotoItemClickListener(new PhotoItemClickListener() {
            @Override
            public void onItemClick(View view, int position, boolean isCamera) {
                // With a camera cell at the front, positions run one ahead of the photo list; for
                // example position 4 opens photo 3.
                int updatedPosition = isCamera ? position - 1 : position;

                PhotoPagerIntents.PhotoPagerBuilder intentBuilder = PhotoPagerIntents.newBuilder()
                        .setPhotos(getPhotoUrls())
                        .setCurrentItem(updatedPosition)
                        .setShowToolbar(false)
                        .setCanOperate(false);

                // Opens a non-operating pager over all loaded photo URLs, with no toolbar,
                // starting at the tapped photo.
                intentBuilder.startForResult(getContext(), UserAlbumsFragment.this);
            }
        });

        adapter.setSelectionCallback(new PhotoPickerAdapter.SelectionCallback() {
            @Override
            public void onSelectionCleared() {
                loadMoreAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSelectionToggled(int position) {
                loadMoreAdapter.notifyItemChanged(position);
            }
        });
        photoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: a dy of 45 pauses requests, a dy of 10 resumes them.
                if (Math.abs(dy) > scrollThreshold) {
                    // Fling quickly
                    glideManager.pauseRequests();
                } else {
                    resumeImageLoading();
                }

                // canScrollVertically(1) is false once the list can't scroll further down, so
                // reaching the bottom triggers the next page.
                if (!recyclerView.canScrollVertically(1) && hasMore) {
                    if(!loading) {
                        loadPhotos();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resumeImageLoading();
                }
            }
        });

        // Load the photos
        loadPhotos();

        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Disposing keeps callbacks from touching the status view and panel of a destroyed view;
        // resetting loading lets a recreated view start loading again.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        loading = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        photos.clear();
    }

    private void loadPhotos() {
        // Offline with no photos shown yet goes straight to the no-network view without sending a
        // request.
        if(!NetworkUtils.isNetworkAvailable(getContext()) && adapter.getPhotoCount() <= 0 && userId != null) {
            statusView.showNoNetwork();
            return;
        }

        if( loading || !hasMore) {
            return;
        }

        // The full-screen loading state is shown only when the adapter has no items; later pages
        // use just the footer panel.
        if (hasMore && adapter.getItemCount() <= 0) {
            statusView.showLoading();
        }
        loadingPanel.show();
        loading = true;

        // Paging cursor: the last loaded image id, or null for the first page.
        final String lastGalleryId = (photos != null && photos.size() > 0) ? photos.get(photos.size() - 1).getImageId() : null;

        loadDisposable = ServiceManager.INS.getMideNixService()
                        .getImageGallery(lastGalleryId, userId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ServerResponseConsumer<PhotosData>() {
                            @Override
                            public void onResponse(ServerResponse<PhotosData> response) throws Exception {
                                statusView.showContent();

                                // Code 0 with an empty page marks the end, so scrolling stops
                                // asking; a non-empty page is appended and the wrapper refreshed.
                                if (response.getCode() == 0) {
                                    if(response.getData().getGallery().size() == 0) {
                                        hasMore = false;
                                    } else {
                                        photos.addAll(response.getData().getGallery());
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }

                                    loadedOnce = true;
                                    updateEmptyState(false);
                                } else {
                                    updateEmptyState(true);
                                }
                                // loading is cleared on both success and error, so a failed page
                                // can be requested again by scrolling or through the status view.
                                loading = false;
                                loadingPanel.hide();
                            }
                        }, new ErrorConsumer() {
                            @Override
                            public void handleError(Throwable throwable) throws Exception {
                                statusView.showContent();
                                loading = false;
                                loadingPanel.hide();
                                updateEmptyState(true);
                            }
                        });
    }

    /**
     * Returns early when the fragment has no context. With no photos, being offline gives the
     * no-network view or a toast, and otherwise showError picks the error view; with photos, only
     * an offline toast appears and the grid stays.
     */
    public void updateEmptyState(boolean showError) {
        if(getContext() == null) {
            return;
        }

        if(adapter.getPhotoCount() <= 0) {
            if(!NetworkUtils.isNetworkAvailable(getContext())) {
                // Before the first successful load, show the network status view
                if(loadedOnce) {
                    NetworkDialogs.showNetworkToast(getContext());
                } else {
                    statusView.showNoNetwork();
                }
            } else if (showError) {
                statusView.showError();
            }
        } else {
            if(!NetworkUtils.isNetworkAvailable(getContext())) {
                NetworkDialogs.showNetworkToast(getContext());
            }
        }
    }

    /**
     * Create an ArrayList of image urls from a List of Photo.
     *
     * @return ArrayList containing image urls.
     */
    public ArrayList<String> getPhotoUrls() {
        // URLs keep the order of photos, so the pager's current item index points at the tapped
        // photo.
        ArrayList<String> urls = new ArrayList<>();

        for (Photo photo : photos) {
            urls.add(photo.getUrl());
        }

        return urls;
    }

    private void resumeImageLoading() {
        // Only resume image requests while the fragment can still use them
        if (!ActivityStateUtils.isActive(this)) return;
        glideManager.resumeRequests();
    }
}
