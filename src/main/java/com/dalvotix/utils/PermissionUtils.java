package com.dalvotix.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for storage access before a recording is read for upload. The callback runs at once when
 * access is already granted, else from the activity's permission result.
 */
public class PermissionUtils {

    private static final String PERMISSION = "android.permission.READ_EXTERNAL_STORAGE";

    public static void requestPermission(Activity activity, int requestCode, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{PERMISSION}, requestCode);
        }
    }

    public static void handlePermissionsResult(Activity activity, int requestCode, String[] permissions,
                                               int[] grantResults, PermissionCallback callback) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionGranted(requestCode);
        }
    }

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);
    }
}
