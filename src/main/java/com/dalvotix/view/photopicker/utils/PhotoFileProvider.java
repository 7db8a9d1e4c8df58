package com.dalvotix.view.photopicker.utils;

import android.support.v4.content.FileProvider;

/**
 * Description：拍照选图的provider
 */
public class PhotoFileProvider extends FileProvider {
}
