/*
 * Title bar with a back image and a title, inflated from an overridable layout. Styled attributes
 * supply the initial title and back drawable, and back clicks go to an optional listener.
 */
package com.dalvotix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.StyleableRes;

public class CustomActionBar extends RelativeLayout {

    private ImageView backButton;
    private TextView titleView;

    public CustomActionBar(Context context) {
        this(context, null, 0);
    }

    public CustomActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // getLayoutId is called from the constructor, so a subclass override runs before that
        // subclass's own fields are set; the layout must contain backBtn and title views.
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        backButton = (ImageView) findViewById(R.id.backBtn);
        titleView = (TextView) findViewById(R.id.title);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionbarListener != null) actionbarListener.onActionbarClicked();
            }
        });
        // Index 1 holds the title and index 0 the back drawable; a missing drawable keeps whatever
        // the layout defines.
        TypedArray ta = context.obtainStyledAttributes(attrs,
                StyleableRes.StyleableAttrs.CustomActionBar);
        if (ta != null) {
            setTitle(ta.getString(1));
            Drawable drawable = ta.getDrawable(0);
            if (drawable != null){
                setDrawableLeft(drawable);
            }
            ta.recycle();
        }
    }

    private OnActionbarClickedListener actionbarListener;

    public void setActionbarClickedListener(OnActionbarClickedListener l) {
        actionbarListener = l;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setDrawableLeft(Drawable dr) {
        backButton.setImageDrawable(dr);
    }

    public interface OnActionbarClickedListener {
        public void onActionbarClicked();
    }

    /**
     * Subclasses return another layout to change the bar's look while keeping the same view ids.
     */
    protected int getLayoutId() {
        return R.layout.custom_actionbar;
    }
}
