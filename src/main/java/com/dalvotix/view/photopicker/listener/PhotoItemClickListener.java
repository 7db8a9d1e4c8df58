package com.dalvotix.view.photopicker.listener;

import android.view.View;

/**
 * A tap on a photo cell; position counts the camera cell when one is shown.
 */
public interface PhotoItemClickListener {
    void onItemClick(View view, int position, boolean showCamera);
}
