/*
 * A LinearLayout that inflates the song_tool_bar layout into itself and offers setters for a left
 * button, a right button and a title. All three constructors end in initView. initView reads one
 * styleable boolean to show or hide the status bar space, then caches the child views that the
 * setters later change. Each button is a container view holding an image and a text. Click
 * listeners go on the container, while the setters change only the image or text inside it.
 */
package com.dalvotix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.StyleableRes;

/**
 * Top bar with a left button, a right button and a title text.
 * Each button can show an image or a text and has its own click listener.
 */
public class TopBar extends LinearLayout {
    private View leftButton;
    private ImageView leftImage;
    private TextView leftText;
    private View rightButton;
    private ImageView rightImage;
    private TextView rightText;
    private TextView titleText;

    public TopBar(Context context) {
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        final View view = LayoutInflater.from(context).inflate(R.layout.song_tool_bar, this);

        // The attribute array is recycled right after its one value is read, because a TypedArray
        // must not be used after recycle.
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, StyleableRes.StyleableAttrs.TopBar);

        // First attribute of the TopBar styleable: whether the status bar space is shown
        final boolean showStatusBar = styledAttributes.getBoolean(0, true);

        styledAttributes.recycle();

        final View statusBar = view.findViewById(R.id.status_bar);

        if (showStatusBar) {
            statusBar.setVisibility(View.VISIBLE);
        } else {
            statusBar.setVisibility(GONE);
        }

        leftButton = view.findViewById(R.id.left_btn);
        leftImage = view.findViewById(R.id.left_image);
        leftText = view.findViewById(R.id.left_text);
        rightButton = view.findViewById(R.id.right_btn);
        rightImage = view.findViewById(R.id.right_image);
        rightText = view.findViewById(R.id.right_text);
        titleText = view.findViewById(R.id.top_title);
        // A TextView runs marquee scrolling only while it is selected. Selecting the title lets a
        // long title scroll if the layout sets marquee ellipsizing.
        titleText.setSelected(true);
    }

    /**
     * The left image and left text are shown independently, so both can be visible at once, and
     * nothing here hides either of them again.
     */
    public void setLeftBtnImageRes(int id) {
        leftImage.setImageResource(id);
        leftImage.setVisibility(View.VISIBLE);
    }

    public void setLeftBtnText(String text) {
        leftText.setText(text);
        leftText.setVisibility(View.VISIBLE);
    }

    public void setLeftBtnClickListener(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    /**
     * On the right side the image and the text exclude each other: showing one hides the other.
     */
    public void setRightBtnImageRes(int id) {
        rightImage.setImageResource(id);
        rightImage.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.GONE);
    }

    public void setRightBtnText(String text) {
        rightText.setText(text);
        rightText.setVisibility(View.VISIBLE);
        rightImage.setVisibility(View.GONE);
    }

    public void setRightBtnStyle(String text, int textAppearance, int rightBackground) {
        // Setting the text first makes the text view visible and hides the image, so the
        // appearance and background below apply to the visible view.
        setRightBtnText(text);
        rightText.setTextAppearance(getContext(), textAppearance);
        rightText.setBackgroundResource(rightBackground);
    }

    public void setRightBtnClickListener(OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setTitleClickListener(OnClickListener listener) {
        titleText.setOnClickListener(listener);
    }
}
