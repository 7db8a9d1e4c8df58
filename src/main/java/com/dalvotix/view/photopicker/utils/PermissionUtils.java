/*
 * Checks the runtime permissions for reading storage, writing storage and the camera, and when one
 * is missing starts the system request and returns false. A true result means the permission is
 * already held; a false result means the answer arrives later through the host's permission-result
 * callback, tagged with the request code used here (read 2, write 3, camera 1), so callers must
 * match those codes.
 */
package com.dalvotix.view.photopicker.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Description：运行时权限管理
 */
public class PermissionUtils {

    public static boolean checkReadStoragePermission(Activity activity){
        // Below API 16 this reports the permission as granted without checking or asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            return true;
        }
        int hasPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasPermission!=PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(activity, PermissionConstants.PERMISSIONS_READ_STORAGE, 2);
            return false;
        }
        return true;
    }

    /**
     * 请求存储权限
     */
    public static boolean checkWriteStoragePermission(Fragment fragment){
        int hasPermission = ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermission!=PackageManager.PERMISSION_GRANTED){
            // Requested through the fragment, so the result is delivered to that fragment's
            // callback rather than only to its activity's.
            fragment.requestPermissions(PermissionConstants.PERMISSIONS_WRITE_STORAGE, 3);
            return false;
        }
        return true;
    }

    /**
     * 请求相机权限
     */
    public static boolean checkCameraPermission(Fragment fragment){
        int hasPermission = ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.CAMERA);
        if (hasPermission!=PackageManager.PERMISSION_GRANTED){
            fragment.requestPermissions(PermissionConstants.PERMISSIONS_CAMERA, 1);
            return false;
        }
        return true;
    }
}
