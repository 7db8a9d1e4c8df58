/*
 * Lets the user pick one photo from their albums and make it their avatar. onCreate hosts an
 * AlbumsFragment set up for single selection, and the complete button reads the fragment's
 * selection. If that photo already is the current avatar, the screen just closes; otherwise
 * setAvatar sends its id to the server. On success the session avatar and PhotoManager are updated
 * and the picker's selection state is reset before finishing, and on failure a toast appears and
 * the screen stays open.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.Photo;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.PhotoManager;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.user.album.AlbumsFragment;
import com.dalvotix.view.CustomActionBar;
import com.dalvotix.view.LoadingDialog2;
import com.dalvotix.view.ToastUtil;

import java.util.ArrayList;

/**
 * 相册
 *
 */

public class AlbumsActivity extends BaseActivity {

    private CustomActionBar actionBar;
    private TextView completeButton;
    private AlbumsFragment photoPicker;
    private PhotoManager avatarManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = (CustomActionBar) findViewById(R.id.id_actionBar);
        completeButton = (TextView) findViewById(R.id.id_complete_btn);
        setupActionBar();
        setupCompleteButton();
        photoPicker = new AlbumsFragment();
        Bundle arguments = new Bundle();
        // The fragment is told to show the avatar, allow exactly one selection and run in
        // avatar-selection mode; the complete button relies on that one-photo limit.
        arguments.putBoolean("showAvatar", true);
        arguments.putInt("selectCount", 1);
        arguments.putBoolean("selectAvatar", true);
        photoPicker.setArguments(arguments);
        photoPicker.setUploadListener(new AlbumsFragment.OnPhotoAddListener() {
            @Override
            public void onPhotoAdded(Photo photo) {
                // The new upload, already in the list, becomes the selection.
                photoPicker.getPhotoAdapter().selectPhoto(1, photo, true);
                // Notifying the wrapper adapter redraws the list after the selection change.
                photoPicker.getWrapperAdapter().notifyDataSetChanged();
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.container, photoPicker).commit();
        // Obtained through getInstance; the complete button compares against its current avatar,
        // and a successful update writes the new one back into it.
        avatarManager = PhotoManager.getInstance();
    }

    private void setAvatar(final String photoId, final String photoUrl) {
        // Null or empty ids return silently, with no dialog and no request.
        if (photoId == null) {
            return;
        }
        if (photoId.isEmpty()) {
            return;
        }
        // The blocking dialog cannot be dismissed by touching outside it; the response handler and
        // the error handler each dismiss it.
        final LoadingDialog2 tempDialog = new LoadingDialog2(AlbumsActivity.this);
        tempDialog.setCanceledOnTouchOutside(false);
        tempDialog.show();
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where views and the session are touched.
        ServiceManager.INS.getMideNixService().updateAvatar(photoId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<Object>() {
                    @Override
                    public void onResponse(ServerResponse<Object> response) throws Exception {
                        tempDialog.dismiss();
                        // Code 0 means success: the session and PhotoManager are updated before
                        // the adapter's selection and auto-select state are cleared, then the
                        // screen closes. Any other code keeps the screen open with a generic error
                        // toast.
                        if (response.getCode() == 0) {
                            UserSession.getInstance().setAvatar(photoUrl);
                            avatarManager.setAvatarById(photoId);
                            avatarManager.moveAvatarToFront();
                            photoPicker.getPhotoAdapter().clearSelection();
                            photoPicker.getPhotoAdapter().resetAvatarAutoSelect();
                            finish();
                        } else {
                            ToastUtil.showCenteredToast(AlbumsActivity.this, getString(R.string.sp_request_error));
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable e) throws Exception {
                        tempDialog.dismiss();
                        ToastUtil.showCenteredToast(AlbumsActivity.this, getResources().getString(R.string.sp_set_avatar_error));
                    }
                });
    }

    private void setupActionBar() {
        actionBar.setActionbarClickedListener(new CustomActionBar.OnActionbarClickedListener() {
            @Override
            public void onActionbarClicked() {
                AlbumsActivity.this.finish();
            }
        });
    }

    private void setupCompleteButton() {
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Photo> photos = photoPicker.getPhotoAdapter().getSelectedPhotos();
                // Any count other than exactly one selected photo makes the button do nothing. For
                // example, picking the photo whose image id equals the current avatar's just
                // finishes, with no request sent.
                if (photos.size() == 1) {
                    Photo selectedPhoto = photos.get(0);
                    Photo avatar = avatarManager.getAvatar();
                    if (avatar != null && selectedPhoto.getImageId().equals(avatar.getImageId())) {
                        AlbumsActivity.this.finish();
                    } else {
                        setAvatar(photos.get(0).getImageId(), photos.get(0).getUrl());
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_albums;
    }
}
