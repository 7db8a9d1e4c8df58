/*
 * Toggleable effect button made of an icon and a label, inflated from a layout. It swaps between
 * an unselected and a selected image and keeps its selected state on the layout and its children.
 * A click toggles the state first and then forwards to the caller's listener, while applyState
 * sets both image and state directly. The constructor inflates, reads attributes and then binds
 * views, so the layout must provide the icon and text ids.
 */
package com.dalvotix.songengine.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.StyleableRes.StyleableAttrs;
import com.midenix.songengine.utils.LogUtils;

public class EffectIcon extends RelativeLayout implements View.OnClickListener, Checkable {
    private static final String TAG = "EffectIcon";
    private ImageView icon;
    private TextView label;

    private int unselectedIconRes = R.drawable.song_origin;
    private int selectedIconRes = R.drawable.song_choose_layer;
    private String text = "";
    private int textColorRes = R.color.song_effect_textcolor_selector;
    private float textSize = 0;
    private boolean useStateColor = true;

    private View.OnClickListener clickListener;

    public EffectIcon(Context context) {
        this(context, null);
    }

    public EffectIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(getLayoutRes(), this);

        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.EffectIcon, defStyleAttr, 0);
        unselectedIconRes = ta.getResourceId(1, R.drawable.song_origin);
        selectedIconRes = ta.getResourceId(2, R.drawable.song_choose_layer);
        text = ta.getString(3);
        textColorRes = ta.getResourceId(4, R.color.song_effect_textcolor_selector);
        textSize = ta.getLayoutDimension(5, 0);
        // Defaults to true here, so unless it is turned off the label uses the full colour
        // selector and recolours with selection.
        useStateColor = ta.getBoolean(0, true);
        ta.recycle();

        bindViews();
    }

    public void bindViews() {
        icon = (ImageView) findViewById(R.id.icon);
        label = (TextView) findViewById(R.id.text);

        icon.setImageResource(unselectedIconRes);
        label.setText(text);

        if (!useStateColor) {
            label.setTextColor(getResources().getColorStateList(textColorRes).getDefaultColor());
        } else {
            label.setTextColor(getResources().getColorStateList(textColorRes));
        }

        if(textSize != 0){
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        setOnClickListener(this);
    }

    @Override
    public void setChecked(boolean checked) {
        // Changes only the icon's selected state; the image resource and the label's state stay as
        // they are.
        icon.setSelected(checked);
        LogUtils.debug(TAG, "icon setSelected");
    }

    @Override
    public boolean isChecked() {
        return icon.isSelected();
    }

    @Override
    public void toggle() {
        // The image is chosen from the icon's state before it flips, so a selected icon gets the
        // unselected image. setSelected on this layout then passes the new state to the icon and
        // the label, which keeps image and state paired.
        icon.setImageResource(icon.isSelected() ? unselectedIconRes : selectedIconRes);
        setSelected(!icon.isSelected());
    }

    @Override
    public void onClick(View v) {
        // Toggling before forwarding means the caller's listener already sees the new state
        // through isChecked.
        toggle();
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public void setForwardedClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Only stores the ids; the shown image changes at the next toggle or applyState.
     */
    public void setIconResources(int unselectedResources, int selectedResources) {
        unselectedIconRes = unselectedResources;
        selectedIconRes = selectedResources;
    }

    public void setName(String name) {
        label.setText(name);
    }

    /**
     * Selection on this layout reaches its children, so the label's colour selector follows as
     * well.
     */
    public void applyState(boolean selected) {
        icon.setImageResource(selected ? selectedIconRes : unselectedIconRes);
        setSelected(selected);
    }

    /**
     * Read by the constructor before subclass fields exist, so an override must return a constant.
     */
    public int getLayoutRes() {
        return R.layout.widget_effect_btn;
    }
}
