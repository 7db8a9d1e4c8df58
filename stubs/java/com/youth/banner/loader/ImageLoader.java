package com.youth.banner.loader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the youth Banner's image loader (banner 1.4 is not served): makes the page view
 * and leaves loading the picture into it to the subclass.
 */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, View imageView);

    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
