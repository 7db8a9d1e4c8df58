package com.dalvotix.view.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Builds the request for one photo, taken with the camera or picked from the gallery and
 * optionally cropped to an aspect ratio. The caller gets it in onActivityResult with request code
 * 101 and the file path in the "CAMEAR_PATH" extra. The picking goes through the system camera or
 * gallery, so the options of a picker screen of its own (count above one, camera tile, preview,
 * colours) have nothing to act on; a gallery pick leaves GIFs out unless they are allowed.
 */
public class PhotoPicker {

    public static final int REQUEST_CODE = 101;
    public static final String EXTRA_PATH = "CAMEAR_PATH";

    static final String OPEN_CAMERA = "open_camera";
    static final String CROP = "crop";
    static final String ASPECT_X = "aspect_x";
    static final String ASPECT_Y = "aspect_y";
    static final String SHOW_GIF = "show_gif";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder setOpenCamera(boolean openCamera) {
            args.putBoolean(OPEN_CAMERA, openCamera);
            return this;
        }

        public Builder setCrop(boolean crop) {
            args.putBoolean(CROP, crop);
            return this;
        }

        public Builder setAspectRatio(int x, int y) {
            args.putInt(ASPECT_X, x);
            args.putInt(ASPECT_Y, y);
            return this;
        }

        public Builder setCropRatio(int x, int y) {
            return setAspectRatio(x, y);
        }

        public Builder setShowGif(boolean showGif) {
            args.putBoolean(SHOW_GIF, showGif);
            return this;
        }

        public Builder setMaxCount(int count) {
            return this;
        }

        public Builder setPhotoCount(int count) {
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            return this;
        }

        public Builder setPreviewEnabled(boolean previewEnabled) {
            return this;
        }

        public Builder setThemeColors(int toolbarColor, int statusBarColor) {
            return this;
        }

        public Builder setColors(int toolbarColor, int statusBarColor) {
            return this;
        }

        private Intent getIntent(Context context) {
            return new Intent(context, PhotoPickerActivity.class).putExtras(args);
        }

        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), REQUEST_CODE);
        }

        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(getIntent(context), REQUEST_CODE);
        }
    }
}
