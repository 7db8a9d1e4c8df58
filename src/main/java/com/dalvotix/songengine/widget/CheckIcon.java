/*
 * Compound button of an icon and a label, inflated from a layout and configured by XML attributes,
 * that relays clicks to a caller's listener and exposes selection through Checkable. The
 * constructor inflates the layout first, then reads attributes, then bindViews looks up the icon
 * and text views and applies the values, so the layout must contain both ids. The checked state is
 * the icon's selected state.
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

public class CheckIcon extends RelativeLayout implements View.OnClickListener, Checkable {
	private ImageView icon;
	private TextView label;

	private int iconRes = R.drawable.song_origin;
	private String text = "";
	private int textColorRes = R.color.song_effect_textcolor_selector;
	private float textSize = 0;
	private boolean useStateColor = false;

	private View.OnClickListener clickListener;

	public CheckIcon(Context context) {
		this(context, null);
	}

	public CheckIcon(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CheckIcon(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// getLayoutRes runs here in the constructor, before any subclass fields are initialised,
		// so an override must return a constant.
		LayoutInflater.from(getContext()).inflate(getLayoutRes(), this);

		TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.CheckIcon, defStyleAttr, 0);
		iconRes = ta.getResourceId(1, R.drawable.song_origin);
		text = ta.getString(2);
		textColorRes = ta.getResourceId(3, R.color.song_effect_textcolor_selector);
		// Read as a layout dimension in pixels; 0 means the layout's own text size is kept.
		textSize = ta.getLayoutDimension(4, 0);
		useStateColor = ta.getBoolean(0, false);
		ta.recycle();

		bindViews();
	}

	public void bindViews() {
		icon = (ImageView) findViewById(R.id.icon);
		label = (TextView) findViewById(R.id.text);

		icon.setImageResource(iconRes);
		label.setText(text);

		// Without state colours the label takes only the selector's default colour, so it does not
		// change with selection.
		if (!useStateColor) {
			label.setTextColor(getResources().getColorStateList(textColorRes).getDefaultColor());
		} else {
			label.setTextColor(getResources().getColorStateList(textColorRes));
		}

		if(textSize != 0){
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		
		// The view listens to its own clicks and relays them in onClick; callers use
		// setForwardedClickListener, because a plain setOnClickListener would replace this relay.
		setOnClickListener(this);
	}

	@Override
	public void setChecked(boolean checked) {
		// When state colours are off, checking does nothing and isChecked keeps returning the
		// icon's current state.
		if (useStateColor) {
			icon.setSelected(checked);
		}
	}

	@Override
	public boolean isChecked() {
		return icon.isSelected();
	}

	@Override
	public void toggle() {
		if (!useStateColor) {
			icon.setSelected(false);
		} else {
			// Selection set on this layout is passed down to its children, the icon included, so
			// the icon's state flips as well.
			setSelected(!icon.isSelected());
		}
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			clickListener.onClick(v);
		}
	}

	public void setForwardedClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	public int getLayoutRes() {
		return R.layout.widget_check_btn;
	}
}
