/*
 * Three one-element permission arrays, in the form that Android's runtime permission requests
 * take.
 */
package com.dalvotix.view.photopicker.utils;

import android.Manifest;

/**
 * The permissions PermissionUtils asks for.
 */
public class PermissionConstants {
    public static final String[] PERMISSIONS_READ_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] PERMISSIONS_WRITE_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA};
}
