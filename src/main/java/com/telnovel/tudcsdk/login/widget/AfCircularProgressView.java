package com.telnovel.tudcsdk.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning circle that PlatformLoginFragment shows while it waits for the core.
 */
public class AfCircularProgressView extends ProgressBar {

    public AfCircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
