/*
 * Carries one PhotoPicker request through two steps. onCreate picks a target file and launches the
 * camera or the gallery; onActivityResult fills that file, crops it if asked and ends through
 * finishWith. The target file is the only state shared between the two steps. onSaveInstanceState
 * saves it and onCreate restores it, so a recreated activity finishes the same request instead of
 * starting another. Every path, including any exception, ends in finishWith, which sets either an
 * OK result with the path or a cancel, and then finishes.
 */
package com.dalvotix.view.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs one PhotoPicker request: opens the camera (into a file of the cache's photos folder, shared
 * through the photo file provider) or the gallery, copies the picked image there, crops it to the
 * asked aspect ratio around its centre, and returns the file's path. Any failure or a cancel
 * returns RESULT_CANCELED.
 */
public class PhotoPickerActivity extends Activity {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int MAX_SIDE = 2048;

    /**
     * The camera writes straight into this file, and a gallery pick is copied into it, so both
     * sources reach the crop step as a local file.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the camera or gallery request is already out, so returning here avoids
        // launching a second one.
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
            return;
        }
        try {
            photoFile = newPhotoFile();
            if (getIntent().getBooleanExtra(PhotoPicker.OPEN_CAMERA, false)) {
                // getUriForFile throws if no provider with this authority covers the file; the
                // catch below turns that into a cancel.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".photo_file_provider", photoFile);
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The grants let the camera app write the picture into this content URI and read
                // it.
                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(camera, REQUEST_CAMERA);
            } else {
                Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
                gallery.setType("image/*");
                // The default of true means GIFs stay allowed unless the builder set the flag to
                // false.
                if (!getIntent().getBooleanExtra(PhotoPicker.SHOW_GIF, true)) {
                    gallery.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png", "image/webp"});
                }
                startActivityForResult(gallery, REQUEST_GALLERY);
            }
        } catch (Exception e) {
            finishWith(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photoFile", photoFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both a user cancel and a failing camera or gallery arrive here as a result other than
        // RESULT_OK.
        if (resultCode != RESULT_OK) {
            finishWith(null);
            return;
        }
        try {
            if (requestCode == REQUEST_GALLERY) {
                // A null data intent or URI throws, and the catch reports it as a cancel.
                copy(data.getData(), photoFile);
            }
            File result = photoFile;
            if (getIntent().getBooleanExtra(PhotoPicker.CROP, false)) {
                // Without a set ratio both sides default to 1, giving a square crop.
                result = crop(photoFile, getIntent().getIntExtra(PhotoPicker.ASPECT_X, 1),
                        getIntent().getIntExtra(PhotoPicker.ASPECT_Y, 1));
            }
            finishWith(result.getAbsolutePath());
        } catch (Exception e) {
            finishWith(null);
        }
    }

    private void finishWith(String path) {
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(PhotoPicker.EXTRA_PATH, path));
        }
        finish();
    }

    private File newPhotoFile() {
        File dir = new File(getCacheDir(), "photos");
        dir.mkdirs();
        // The name is the current time in milliseconds, so two files made in the same millisecond
        // would share it.
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }

    private void copy(Uri uri, File target) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * The largest centred part of the image with aspect x:y, its longer side at most MAX_SIDE.
     */
    private File crop(File source, int x, int y) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits; for a 5000 px side, 5000 and 2500
        // exceed 2048 but 1250 does not, so inSampleSize becomes 4. If the bounds could not be
        // read, outWidth is -1, the loop never runs and the decode below returns null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("not an image: " + source);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Compares the two ratios by cross-multiplying in long, so large sides cannot overflow.
        // For 1250x938 at 1:1, 1250 > 938, so the width becomes 938 and the x offset is (1250 -
        // 938) / 2 = 156.
        if ((long) width * y > (long) height * x) {
            width = (int) ((long) height * x / y);
        } else {
            height = (int) ((long) width * y / x);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height);
        // The crop goes beside the source under a "crop_" prefix; the uncropped file is left in
        // place.
        File target = new File(source.getParentFile(), "crop_" + source.getName());
        try (OutputStream out = new FileOutputStream(target)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return target;
    }
}
