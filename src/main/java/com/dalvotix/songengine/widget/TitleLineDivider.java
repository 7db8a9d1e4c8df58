/*
 * Inflates a divider layout and puts a title from a styled attribute into its text view, using an
 * empty string when the attribute is missing. The title is set once in the constructor and has no
 * setter.
 */
package com.dalvotix.songengine.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.StyleableRes;

public class TitleLineDivider extends ConstraintLayout {

    private String title = "";

    public TitleLineDivider(Context context) {
        this(context, null);
    }

    public TitleLineDivider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleLineDivider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.widget_title_line_divider, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.StyleableAttrs.TitleLineDivider,
                defStyleAttr, 0);
        // Index 0 of the TitleLineDivider attribute array; getString returns null when the
        // attribute is absent, which the next lines replace with an empty string.
        title = typedArray.getString(0);
        if (title == null) {
            title = "";
        }
        typedArray.recycle();

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
    }
}
