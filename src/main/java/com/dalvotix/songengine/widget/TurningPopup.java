/*
 * Shows a small popup holding plus and minus buttons and a number label. Callers attach their own
 * click listeners and push the displayed value through setNums. The popup does not change the
 * number itself. toggle either dismisses it or shows it centered horizontally just above the
 * anchor view.
 */
package com.dalvotix.songengine.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.karaoke.boomsing.R;

public class TurningPopup extends PopupWindow {
	private ImageView plusButton;
	private ImageView minusButton;
	private TextView numsText;

	public TurningPopup(Activity activity) {
		View contentView = LayoutInflater.from(activity).inflate(R.layout.widget_turning_pop, null);
		this.setContentView(contentView);
		plusButton = (ImageView) contentView.findViewById(R.id.plus);
		minusButton = (ImageView) contentView.findViewById(R.id.minus);
		numsText = (TextView) contentView.findViewById(R.id.nums);

        activity.getWindowManager().getDefaultDisplay().getHeight();
        double w = activity.getWindowManager().getDefaultDisplay().getWidth();
		// Width is 12% of the screen width, and the height keeps a 64:200 width-to-height ratio.
		// For example, a width of 1080 gives w * 0.12 = 129.6, so the width is 129 and the height
		// is 200 * 129.6 / 64 = 405.
		this.setWidth((int) (w * 0.12));
		this.setHeight((int) (200*(w * 0.12) / 64));
		this.setFocusable(true);
		// Unlike the bottom popups, a touch outside this one dismisses it.
		this.setOutsideTouchable(true);
		this.update();
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void toggle(View anchor) {
		if (this.isShowing()) {
			this.dismiss();
		} else {
            int[] location = new int[2];
            // For example, an anchor at screen (500, 1000) that is 100 px wide, with a 129 x 405
            // popup, gives x = 500 + 50 - 64 = 486 and y = 1000 - 405 = 595. The popup's bottom
            // edge then touches the anchor's top.
            anchor.getLocationOnScreen(location);
            // centered horizontally above the anchor
            this.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + anchor.getWidth() / 2 - this.getWidth() / 2, location[1] - this.getHeight());
		}
	}

	public void setPlusClickListener(View.OnClickListener listener) {
		plusButton.setOnClickListener(listener);
	}

	public void setMinusClickListener(View.OnClickListener listener) {
		minusButton.setOnClickListener(listener);
	}

	public void setNums(String nums) {
		numsText.setText(nums);
	}
}
