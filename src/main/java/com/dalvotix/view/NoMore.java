package com.dalvotix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.karaoke.boomsing.R;

/**
 * End-of-list line: a centred "no more results" text. Screens only show or hide it.
 */
public class NoMore extends TextView {

    public NoMore(Context context) {
        this(context, null);
    }

    public NoMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText(R.string.sp_no_more_results);
    }
}
