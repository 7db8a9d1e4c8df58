/*
 * Shows a swipeable pager of photo paths passed in the launch intent, with an options sheet that
 * can save the shown photo to the gallery, make it the avatar, or delete it. Intent flags decide
 * whether the toolbar is shown (otherwise the window goes full screen) and whether the options
 * button is visible. The pager fragment supplies the current index, which is also used to pick the
 * Photo from the shared PhotoManager list, so the fragment's paths and that list are expected to
 * line up by position. Server calls run on an io thread and report back on the main thread,
 * updating the session, the shared list and the pager. On back, the remaining paths and an
 * optional update flag are returned to the caller.
 */
package com.dalvotix.view.photopicker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.Photo;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.PhotoManager;
import com.dalvotix.session.UserSession;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.utils.FileHelper;
import com.dalvotix.view.LoadingDialog2;
import com.dalvotix.view.ToastUtil;
import com.dalvotix.view.actionsheet.AndroidActionSheetFragment;
import com.dalvotix.view.photopicker.fragment.ImagePagerFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhotoPagerActivity extends AppCompatActivity {

    /**
     * Assigned only when the toolbar is shown; it stays null otherwise, which turns
     * updatePageIndicator into a no-op.
     */
    private android.support.v7.app.ActionBar actionBar;
    private ImagePagerFragment pagerFragment;
    private boolean showToolbar;
    private boolean canOperate;
    private ImageView optionsButton;
    private PhotoManager photoRepository;
    /**
     * Set after a successful avatar change or deletion, and read in onBackPressed to add
     * "updateFlag" to the result.
     */
    private boolean photoUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showToolbar = getIntent().getBooleanExtra("show_toolbar", true);
        canOperate = getIntent().getBooleanExtra("can_operate", true);
        // Without a toolbar the window is made full screen, hiding the status bar.
        if (!showToolbar) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.__picker_activity_photo_pager);
        if (showToolbar) actionBar = getSupportActionBar();



        photoRepository = PhotoManager.getInstance();
        optionsButton = (ImageView) findViewById(R.id.id_options);

        // The listener is attached even when canOperate is false; in that case the button is
        // hidden afterwards, so it cannot be clicked.
        bindOptionsButton();

        // Missing extras give index 0 and null lists; PhotoPagerIntents never sets
        // "onLongClickListData", so that list is null when launched through it.
        int item = getIntent().getIntExtra("current_item", 0);
        ArrayList<String> paths = getIntent().getStringArrayListExtra("photos");
        ArrayList<String> listData = getIntent().getStringArrayListExtra("onLongClickListData");

        // The fragment comes from the layout, so it can only be found by id after setContentView.
        if (pagerFragment == null) {
            pagerFragment = (ImagePagerFragment) getSupportFragmentManager().findFragmentById(R.id.photoPagerFragment);
        }

        pagerFragment.setPhotos(paths, item, listData);
        // onPageScrolled fires repeatedly during a swipe, so the "position/total" title follows
        // the page as it moves.
        pagerFragment.getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updatePageIndicator();
            }
        });

        if (!canOperate) optionsButton.setVisibility(View.GONE);
    }

    /**
     * If the Photo at the pager's index is already the avatar, only the save item is offered.
     * Otherwise the order save, set as avatar, delete gives the positions 0, 1, 2 that onItemClick
     * dispatches on. A null list or an index past its end falls back to the full three items.
     */
    private String[] getActionItems() {
        int currentIndex = pagerFragment.getCurrentIndex();
        ArrayList<Photo> photos = photoRepository.getPhotos();
        if (photos != null && currentIndex < photos.size() && photos.get(currentIndex).getIsAvatar()) {
            return new String[]{getResources().getString(R.string.sp_preservation)};
        }
        return new String[]{getResources().getString(R.string.sp_preservation), getResources().getString(R.string.sp_set_as_avatar), getResources().getString(R.string.sp_delete)};
    }

    private void bindOptionsButton() {
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidActionSheetFragment.build(getSupportFragmentManager())
                        .setChoice(AndroidActionSheetFragment.Builder.CHOICE.ITEM)
                        .setTitle("")
                        .setTag("MainActivity")
                        .setItems(getActionItems())
                        .setOnItemClickListener(new AndroidActionSheetFragment.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // Index and list are read again at click time; an index past the
                                // end returns silently, e.g. index 3 with 3 photos.
                                int currentIndex = pagerFragment.getCurrentIndex();
                                final ArrayList<Photo> photos = photoRepository.getPhotos();
                                if (currentIndex > photos.size() - 1) return;
                                Photo photo = photos.get(currentIndex);
                                String imageId = photo.getImageId();
                                String url = photo.getUrl();
                                // With the one-item avatar menu only position 0 can arrive here.
                                if (position == 0) {
                                    saveImage(url);
                                } else if (position == 1) {   // 设为头像
                                    setAvatar(imageId, url);
                                } else if (position == 2) {
                                    confirmDelete(imageId, url);
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * Glide loads the URL as a Bitmap; once it is ready, the bitmap is written to the gallery and
     * a success toast is shown.
     */
    private void saveImage(String url) {
        Glide.with(this)
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        /* Save the resource */
                        FileHelper.saveBitmapToGallery(PhotoPagerActivity.this, resource);
                        ToastUtil.showCenteredToast(PhotoPagerActivity.this, getString(R.string.sp_saved_successed));
                    }
                });
    }

    /**
     * The loading dialog ignores outside touches and is dismissed on both the response path and
     * the error path.
     */
    private void setAvatar(final String imageId, final String newAvatar) {
        LoadingDialog2 loadingDialog = new LoadingDialog2(PhotoPagerActivity.this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        ServiceManager.INS.getMideNixService().updateAvatar(imageId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<Object>() {
                    @Override
                    public void onResponse(ServerResponse<Object> response) throws Exception {
                        loadingDialog.dismiss();
                        // Code 0 counts as success: the session avatar becomes the photo URL, the
                        // shared list marks imageId as the avatar, and the result will carry the
                        // update flag. Any other code only shows a request-error toast.
                        if (response.getCode() == 0) {
                            UserSession.getInstance().setAvatar(newAvatar);
                            photoRepository.setAvatarById(imageId);
                            photoUpdated = true;
                            ToastUtil.showCenteredToast(PhotoPagerActivity.this, getString(R.string.sp_saved_successed));
                        } else {
                            ToastUtil.showCenteredToast(PhotoPagerActivity.this, getString(R.string.sp_request_error));
                        }

                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable e) throws Exception {
                        loadingDialog.dismiss();
                        ToastUtil.showCenteredToast(PhotoPagerActivity.this, getResources().getString(R.string.sp_set_avatar_error));
                    }
                });
    }

    /**
     * The dialog reads its text and button labels from these argument keys; confirming dismisses
     * it and starts deletePhoto, cancelling only dismisses it.
     */
    private void confirmDelete(final String photoId, final String url) {
        final CommonDialog dialog = new CommonDialog();
        Bundle args = new Bundle();
        args.putString("song_dialog_content", getString(R.string.sp_sure_delete_photo));
        args.putString("song_dialog_positce_btn", getString(R.string.sp_delete_dialog_confirm));
        args.putString("song_dialog_negotive_btn", getString(R.string.sp_delete_dialog_cancel));
        dialog.setArguments(args);
        dialog.setButtonListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onPositive() {
                dialog.dismiss();
                deletePhoto(photoId, url);
            }

            @Override
            public void onNegative() {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    private void deletePhoto(final String imageId, final String url) {
        // The position is captured before the request, so the removal on success uses the page
        // that was current when deletion was confirmed, even if the user swipes while waiting.
        final int position = pagerFragment.getCurrentIndex();
        LoadingDialog2 loadingDialog = new LoadingDialog2(PhotoPagerActivity.this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        Map<String, String> param = new HashMap<>();
        // The service takes an indexed key; one id is sent, at index 0.
        param.put("imageIds[0]", imageId);
        ServiceManager.INS.getMideNixService().deleteImage(param)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<Object>() {
                    @Override
                    public void onResponse(ServerResponse<Object> response) throws Exception {
                        loadingDialog.dismiss();
                        if (response.getCode() == 0) {
                            // The same index is removed from the fragment's paths and from the
                            // shared list to keep them aligned, then the adapter is told to
                            // redraw; e.g. paths [a, b, c] with position 1 become [a, c].
                            pagerFragment.getPhotoPaths().remove(position);
                            photoRepository.removePhoto(position);
                            pagerFragment.getViewPager().getAdapter().notifyDataSetChanged();
                            photoUpdated = true;
                        } else {
                            ToastUtil.showCenteredToast(PhotoPagerActivity.this, getString(R.string.sp_request_error));
                        }

                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable e) throws Exception {
                        loadingDialog.dismiss();
                        ToastUtil.showCenteredToast(PhotoPagerActivity.this, getResources().getString(R.string.sp_delete_photo_error));
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The returned path list reflects any deletions; "updateFlag" is present only when
        // something changed, so it is absent rather than false otherwise.
        Intent intent = new Intent();
        intent.putExtra("SELECTED_PHOTOS", pagerFragment.getPhotoPaths());
        if (photoUpdated) {
            intent.putExtra("updateFlag", true);
        }
        // The result is set before finish so the caller receives it.
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    public void updatePageIndicator() {
        // The title gets the 1-based page and the remaining count; current item 0 of 5 paths
        // passes 1 and 5 to the format string.
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.sp___picker_image_index,
                    (pagerFragment.getViewPager().getCurrentItem() + 1),
                    pagerFragment.getPhotoPaths().size()));
        }
    }

}
