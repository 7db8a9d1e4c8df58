/*
 * Displays the user's server album as a three-column staggered grid, pages through it on scroll,
 * and lets the user add a square-cropped photo from the camera or the local album. onCreate builds
 * the picker adapter over the repository's photo list and preselects photos by the ids passed in
 * the arguments. onCreateView wraps that adapter with a loading footer, wires the click, selection
 * and scroll listeners, requests the first page, and subscribes to refresh notifications.
 * loadMorePhotos appends pages by cursor, while refreshPhotos refetches the first page and
 * replaces the list; the repository's busy flag is set before each request and cleared in both
 * callbacks, so only one request runs at a time. A picker result arrives in onActivityResult, is
 * uploaded, inserted into the repository, and reported to the upload listener.
 */
package com.dalvotix.ui.user.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.Image;
import com.dalvotix.bean.Photo;
import com.dalvotix.bean.PhotosData;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.common.event.RequestFinishNotifier;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.PhotoManager;
import com.dalvotix.songengine.utils.SongFileUtils;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.HeaderFooterAdapter;
import com.dalvotix.view.LoadingDialog2;
import com.dalvotix.view.LoadingPanel;
import com.dalvotix.view.ToastUtil;
import com.dalvotix.view.actionsheet.AndroidActionSheetFragment;
import com.dalvotix.view.photopicker.PhotoPagerIntents;
import com.dalvotix.view.photopicker.PhotoPicker;
import com.dalvotix.view.photopicker.listener.PhotoItemClickListener;
import com.dalvotix.view.photopicker.utils.ActivityStateUtils;
import com.dalvotix.view.photopicker.utils.PermissionUtils;
import com.midenix.songengine.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Shows the user's album from the server page by page. The photo list and the busy and hasMore
 * flags live in the shared PhotoManager, and hasMore stays true while more pages may remain.
 */
public class AlbumsFragment extends Fragment {
    /**
     * Called only after a successful upload, with the Photo built from the server's image id and
     * url.
     */
    private OnPhotoAddListener uploadListener;

    /**
     * 照片添加回调接口.
     */
    public interface OnPhotoAddListener {
        // 照片已经添加
        void onPhotoAdded(Photo photo);
    }

    private EasyStatusView statusView;
    private LoadingPanel loadingPanel;
    /**
     * Kept so onDestroy can dispose a pending upload.
     */
    private Disposable uploadSubscription;
    /**
     * Holds only the latest page request; onDestroy disposes it.
     */
    private Disposable loadSubscription;
    private RequestManager glideRequests;
    private PhotoPickerAdapter photoAdapter;
    /**
     * Singleton repository; the adapter keeps the list reference returned by its getPhotos at
     * construction, and every change here is followed by a notify on wrapperAdapter.
     */
    private PhotoManager photoRepository;
    /**
     * The adapter actually attached to the RecyclerView, so all change notifications go through it
     * rather than photoAdapter.
     */
    private HeaderFooterAdapter wrapperAdapter;
    /**
     * Span count of the grid, also handed to the adapter so thumbnails are sized to screen width
     * divided by it.
     */
    int columns;

    /**
     * Maximum selectable photos; 0 hides the selection icons and makes photo taps open the pager
     * instead.
     */
    private int selectCount;
    private boolean showCamera;
    private boolean showAvatar;
    /**
     * When true, the adapter selects the avatar photo the first time it is bound.
     */
    private boolean selectAvatar = false;

    /**
     * Image ids to preselect, read from the "selectAlbums" argument; null when the key or the
     * arguments are absent.
     */
    private ArrayList<String> selectedAlbums;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments the defaults show the camera tile and avatar badge with selection
        // disabled, and selectAvatar and selectedAlbums keep their field defaults.
        Bundle bundle = getArguments();
        if (null != bundle) {
            showCamera = bundle.getBoolean("showCamera", true);
            showAvatar = bundle.getBoolean("showAvatar", true);
            selectCount = bundle.getInt("selectCount", 0);
            selectAvatar = bundle.getBoolean("selectAvatar", false);
            selectedAlbums = bundle.getStringArrayList("selectAlbums");
        } else {
            showCamera = true;
            showAvatar = true;
            selectCount = 0;
        }
        glideRequests = Glide.with(this);
        columns = 3;
        photoRepository = PhotoManager.getInstance();

        // Built here rather than in onCreateView so the same adapter and its selection survive
        // recreation of the view.
        photoAdapter = new PhotoPickerAdapter(getActivity(), glideRequests, photoRepository.getPhotos(), columns, showCamera, showAvatar, selectCount, selectAvatar);

        if (selectedAlbums != null) {
            ArrayList<Photo> photos = new ArrayList<>();

            // Only ids already present in the repository can be preselected; an id not found is
            // skipped, so with three ids of which two are loaded, two photos end up selected.
            for (String id: selectedAlbums) {
                Photo photo = photoRepository.getPhotoById(id);
                if (photo != null) {
                    photos.add(photo);
                }
            }

            // The adapter's own empty selection list is replaced only when at least one id
            // matched.
            if (photos.size() > 0) {
                photoAdapter.setSelectedPhotos(photos);
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setUserVisibleHint(true);
        loadingPanel = new LoadingPanel(getContext());
        // Hidden until a page request starts; loadMorePhotos shows it and both of its callbacks
        // hide it.
        loadingPanel.hide();
        // The loading panel is added as a footer, so it appears after the last photo instead of
        // taking a grid position in photoAdapter.
        wrapperAdapter = new HeaderFooterAdapter<>(photoAdapter);
        wrapperAdapter.addFooterView(loadingPanel);

        View rootView = inflater.inflate(R.layout.user_albums_fragment, container, false);
        RecyclerView rvAlbums = (RecyclerView) rootView.findViewById(R.id.rv_albums);
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        // Lets the staggered grid move items between spans to close gaps left by changing item
        // sizes.
        gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        rvAlbums.setLayoutManager(gridLayoutManager);
        rvAlbums.setAdapter(wrapperAdapter);
        rvAlbums.setItemAnimator(new DefaultItemAnimator());

        statusView = (EasyStatusView) rootView
                .findViewById(R.id.esvlayout);
        statusView
                .setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
                    @Override
                    public void onRetry() {
                        loadMorePhotos();
                    }

                    @Override
                    public void onReload() {
                        loadMorePhotos();
                    }
                });

        photoAdapter.setPhotoItemClickListener(new PhotoItemClickListener() {
            @Override
            public void onItemClick(View imageView, int position, boolean showCamera) {
                // Adapter positions count the camera tile at position 0, while getPhotoUrls does
                // not; with the camera shown, position 3 becomes index 2.
                int index = showCamera ? position - 1 : position;

                PhotoPagerIntents.newBuilder()
                        .setPhotos(getPhotoUrls())
                        .setCurrentItem(index)
                        .setShowToolbar(false)
                        .startForResult(AlbumsFragment.this.getContext(), AlbumsFragment.this);
            }
        });

        photoAdapter.setCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If either permission check fails the action sheet is not shown, and nothing here
                // reopens it afterwards.
                if (!PermissionUtils.checkCameraPermission(AlbumsFragment.this)) {
                    return;
                }
                if (!PermissionUtils.checkWriteStoragePermission(AlbumsFragment.this)) {
                    return;
                }

                AndroidActionSheetFragment.build(AlbumsFragment.this.getChildFragmentManager()).setChoice(AndroidActionSheetFragment.Builder.CHOICE.ITEM)
                        .setTitle(AlbumsFragment.this.getResources().getString(R.string.sp_choice_avatar)).setTag("photo").setItems(new String[]{AlbumsFragment.this.getResources().getString(R.string.sp_camera), AlbumsFragment.this.getResources().getString(R.string.sp_local_album)})
                        .setOnItemClickListener(new AndroidActionSheetFragment.OnItemClickListener() {
                            @Override
                            public void onItemClick(final int which) {
                                // Indices follow the setItems order: 0 is the camera, 1 the local
                                // album; both pickers return through onActivityResult.
                                if (which == 0) {
                                    openCamera();
                                }
                                if (which == 1) {
                                    openLocalAlbum();
                                }
                            }
                        }).show();
            }
        });

        // The RecyclerView observes wrapperAdapter, so selection refreshes are forwarded to it; a
        // cleared selection redraws every item because the previously selected one is unknown.
        photoAdapter.setSelectionCallback(new PhotoPickerAdapter.SelectionCallback() {
            @Override
            public void onSelectionCleared() {
                wrapperAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSelectionToggled(int position) {
                wrapperAdapter.notifyItemChanged(position);
            }
        });

        rvAlbums.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling more than scrollThreshold (30) pixels in one callback pauses Glide
                // requests. Slower scrolling and the idle state resume image requests.
                if (Math.abs(dy) > scrollThreshold) {
                    glideRequests.pauseRequests();
                } else {
                    resumeImageRequests();
                }
                // canScrollVertically(1) is false once the list cannot scroll further down; the
                // hasMore and busy checks are repeated inside loadMorePhotos as well.
                if (!recyclerView.canScrollVertically(1)
                        && photoRepository.hasMore()
                        && !photoRepository.isBusy()) {
                    loadMorePhotos();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resumeImageRequests();
                }
            }
        });

        // The first request is made with whatever the repository already holds; an empty list puts
        // the status view into its loading state.
        loadMorePhotos();

        // Only the String refresh event triggers a reload; other events, including the finish
        // events this fragment posts, are ignored.
        photoObserver = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                if (o instanceof String) {
                    if (o.equals(RequestFinishNotifier.EVENT_TYPE_REFRESH)) {
                        refreshPhotos();
                    }
                }
            }
        };
        // Registered once per view and removed in onDestroyView, so the observer never outlives
        // the view it updates.
        RequestFinishNotifier.getInstance().addObserver(photoObserver);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores avatar-first order and redraws all items each time the fragment resumes.
        photoRepository.moveAvatarToFront();
        wrapperAdapter.notifyDataSetChanged();
    }

    public PhotoPickerAdapter getPhotoAdapter() {
        return photoAdapter;
    }

    /**
     * Callers that change the selection must notify through this wrapper, since it is the adapter
     * the list observes.
     */
    public HeaderFooterAdapter getWrapperAdapter() {
        return wrapperAdapter;
    }

    private int scrollThreshold = 30;

    /**
     * Opens the camera with a 1:1 crop; the resulting file path comes back under
     * PhotoPicker.REQUEST_CODE.
     */
    private void openCamera() {
        PhotoPicker.builder()
                .setOpenCamera(true)
                .setCrop(true)
                .setCropRatio(1, 1)
                .setColors(R.color.colorPrimary, R.color.colorPrimary)
                .start(getContext(), this);
    }

    /**
     * Local album picking is limited to one still image, with no camera tile, no preview and a 1:1
     * crop, returning like openCamera.
     */
    private void openLocalAlbum() {
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(false)
                .setCrop(true)
                .setPreviewEnabled(false)
                .setShowGif(false)
                .setCropRatio(1, 1)
                .setColors(R.color.colorPrimary, R.color.colorPrimary)
                .start(getContext(), this);
    }

    /**
     * 接收到刷新通知时重新拉取第一页图片, 这样可保证第一页总是最新拉取的图片.
     */
    private void refreshPhotos() {
        // A refresh that arrives while a page load is running is dropped rather than queued.
        if (photoRepository.isBusy()) {
            return;
        }

        photoRepository.setBusy(true);
        // A null cursor asks for the first page, unlike loadMorePhotos, which passes the last
        // image id.
        ServiceManager.INS.getMideNixService().getGallery(null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<PhotosData>() {
                    @Override
                    public void onResponse(ServerResponse<PhotosData> response) throws Exception {
                        statusView.showContent();
                        if (response.getCode() == 0) {
                            // An empty first page leaves the current list and hasMore untouched; a
                            // non-empty one discards every loaded page and restarts paging from
                            // this page, with hasMore set back to true.
                            if (response.getData().getGallery().size() > 0) {
                                photoRepository.setHasMore(true);
                                photoRepository.clear();
                                addPhotos(response.getData().getGallery());
                            }
                        }
                        photoRepository.setBusy(false);
                        // The finish event is posted on both success and error, so listeners are
                        // released either way.
                        RequestFinishNotifier.getInstance().post(
                                RequestFinishNotifier.EVENT_TYPE_PHOTOS_FINISH_REQUEST);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        photoRepository.setBusy(false);
                        RequestFinishNotifier.getInstance().post(
                                RequestFinishNotifier.EVENT_TYPE_PHOTOS_FINISH_REQUEST);
                    }
                });
    }

    private void loadMorePhotos() {
        // hasMore turns false once an empty page comes back, so no further pages are requested.
        if (photoRepository.isBusy() || !photoRepository.hasMore()) {
            return;
        }

        // The full-screen loading state is used only while nothing is loaded; later pages show
        // only the footer panel.
        if (photoRepository.hasMore()
                && photoRepository.getPhotos().size() <= 0) {
            statusView.showLoading();
        }

        photoRepository.setBusy(true);
        loadingPanel.show();

        // The last loaded image id is sent as the cursor for the next page.
        String cursor = photoRepository.getLastImageId();

        loadSubscription = ServiceManager.INS.getMideNixService().getGallery(cursor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<PhotosData>() {
                    @Override
                    public void onResponse(ServerResponse<PhotosData> response) throws Exception {
                        statusView.showContent();
                        loadingPanel.hide();
                        // Checked before the new page is added, so the finish event is posted for
                        // the first page even when it brings photos.
                        if (photoRepository.getPhotos().size() == 0) {
                            RequestFinishNotifier.getInstance().post(
                                    RequestFinishNotifier.EVENT_TYPE_PHOTOS_FINISH_REQUEST);
                        }
                        // A code other than 0 is treated like a network error; a successful but
                        // empty page ends paging.
                        if (response.getCode() == 0) {
                            if (response.getData().getGallery().size() == 0) {
                                photoRepository.setHasMore(false);
                            } else {
                                addPhotos(response.getData().getGallery());
                            }
                            updateStatusView(false);
                        } else {
                            updateStatusView(true);
                        }

                        // Busy is cleared last, so a scroll callback cannot start another request
                        // before this page is applied.
                        photoRepository.setBusy(false);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        statusView.showContent();
                        loadingPanel.hide();
                        photoRepository.setBusy(false);
                        updateStatusView(true);
                        if (photoRepository.getPhotos().size() == 0) {
                            RequestFinishNotifier.getInstance().post(
                                    RequestFinishNotifier.EVENT_TYPE_PHOTOS_FINISH_REQUEST);
                        }
                    }
                });
    }

    /**
     * Callbacks can arrive after the fragment is detached, when getContext returns null, so
     * nothing is shown then.
     */
    public void updateStatusView(boolean error) {
        if (getContext() == null) {
            return;
        }
        // With no photos: offline with hasMore false gives only a toast, offline with hasMore true
        // gives the no-network view, and online with error set gives the error view with its
        // retry; with photos loaded, only an offline toast is shown and request errors stay
        // silent.
        if (photoAdapter.getPhotoCount() <= 0) {
            if (!NetworkUtils.isNetworkConnected(getContext())) {
                if (!photoRepository.hasMore()) {
                    NetworkDialogs.showNetworkToast(getContext());
                } else {
                    statusView.showNoNetwork();
                }
            } else {
                if (error) {
                    statusView.showError();
                }
            }
        } else {
            if (!NetworkUtils.isNetworkConnected(getContext())) {
                NetworkDialogs.showNetworkToast(getContext());
            }
        }
    }

    /**
     * Built in repository order, which matches the adapter's order without the camera tile, so the
     * index from the click listener points to the tapped photo.
     */
    public ArrayList<String> getPhotoUrls() {
        ArrayList<String> photoUrls = new ArrayList<>();
        for (Photo photo: photoRepository.getPhotos()) {
            photoUrls.add(photo.getUrl());
        }
        return photoUrls;
    }

    /**
     * Appends a page, moves the avatar back to the front, then redraws everything, since the
     * avatar move can shift items already shown.
     */
    public void addPhotos(ArrayList<Photo> photos) {
        photoRepository.addPhotos(photos);
        photoRepository.moveAvatarToFront();
        wrapperAdapter.notifyDataSetChanged();
    }

    private void resumeImageRequests() {
        // Scroll callbacks can fire when the fragment is no longer alive; Glide is resumed only
        // while it is.
        if (!ActivityStateUtils.isFragmentAlive(this)) {
            return;
        }
        glideRequests.resumeRequests();
    }

    private Observer photoObserver;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the observer stops refresh events from calling into a destroyed view.
        RequestFinishNotifier.getInstance().deleteObserver(photoObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposing stops the upload and page callbacks from touching views and dialogs after the
        // fragment is gone.
        if (uploadSubscription != null) {
            uploadSubscription.dispose();
        }

        if (loadSubscription != null) {
            loadSubscription.dispose();
        }
    }

    private void uploadPhoto(String imagePath) {
        // Modal progress dialog that outside touches cannot close; both callbacks dismiss it.
        final LoadingDialog2 dialog = new LoadingDialog2(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Sent as the multipart field "image", with the full path as the file name and the MIME
        // type taken from SongFileUtils.getMimeType.
        MultipartBody.Part body = MultipartBody.Part
                .createFormData("image", imagePath,
                        RequestBody.create(MediaType.parse(SongFileUtils.getMimeType(imagePath)), new File(imagePath)));

        uploadSubscription = ServiceManager.INS.getUploadService().uploadImage(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<Image>() {
                    @Override
                    public void onResponse(ServerResponse<Image> response) throws Exception {
                        dialog.dismiss();
                        // On code 0 the new photo is inserted as a non-avatar and
                        // moveAvatarToFront runs afterwards, so the avatar stays first whatever
                        // position insertPhoto chose.
                        if (response.getCode() == 0) {
                            String imageId = response.getData().getImageId();
                            String imageUrl = response.getData().getUrl();
                            Photo photo = new Photo();
                            photo.setIsAvatar(false);
                            photo.setImageId(imageId);
                            photo.setUrl(imageUrl);
                            photoRepository.insertPhoto(photo);
                            photoRepository.moveAvatarToFront();
                            wrapperAdapter.notifyDataSetChanged();

                            if (uploadListener != null) {
                                uploadListener.onPhotoAdded(photo);
                            }
                        } else {
                            // A server rejection shows the same toast as a network failure and
                            // logs the server message as item_name.
                            LogUtils.error("Test", response.getMessage());
                            ToastUtil.showCenteredToast(AlbumsFragment.this.getContext(), AlbumsFragment.this.getString(R.string.sp_photo_upload_error));
                            Bundle bundle = new Bundle();
                            bundle.putString("item_name", response.getMessage());
                            AnalyticsTracker.logEvent("jsmd_photo_upload_fail", bundle);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        dialog.dismiss();
                        throwable.printStackTrace();
                        LogUtils.error("Albums", "the throwable is " + throwable.toString());
                        ToastUtil.showCenteredToast(AlbumsFragment.this.getContext(), AlbumsFragment.this.getString(R.string.sp_photo_upload_error));
                        Bundle bundle = new Bundle();
                        // Falls back to "fail" when there is no throwable to take a message from.
                        bundle.putString("item_name", throwable != null ? throwable.getMessage() : "fail");
                        AnalyticsTracker.logEvent("jsmd_photo_upload_fail", bundle);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK
                && (requestCode == 233 || requestCode == 666)) {
            data.getBooleanExtra("updateFlag", false);
        }

        // The picker returns a single file path; a non-empty path is uploaded right away.
        if (resultCode == Activity.RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            // An empty path uploads nothing.
            String cameraPath = data.getStringExtra(PhotoPicker.EXTRA_PATH);
            if (cameraPath.isEmpty()) {
                return;
            }
            uploadPhoto(cameraPath);
        }
    }

    public void setUploadListener(OnPhotoAddListener onPhotoAddListener) {
        this.uploadListener = onPhotoAddListener;
    }
}
