/*
 * Same action bar as its parent, but the parent constructor inflates a different layout because
 * getLayoutId is overridden; that layout needs the same backBtn and title ids.
 */
package com.dalvotix.view;

import android.content.Context;
import android.util.AttributeSet;

import com.karaoke.boomsing.R;

public class CustomActionBarNoStatusBar extends CustomActionBar{
    public CustomActionBarNoStatusBar(Context context) {
        super(context);
    }

    public CustomActionBarNoStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomActionBarNoStatusBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.custom_actionbar_no_status_bar;
    }

}
