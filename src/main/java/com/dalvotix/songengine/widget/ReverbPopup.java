/*
 * Shows a bottom-anchored popup that spans the screen width and 25% of its height, with a single
 * continue button. toggle alternates between showing the popup at the bottom of the anchor's
 * window and dismissing it. Tapping continue dismisses it. Every dismissal, whatever its cause, is
 * forwarded to the optional ReverbDismissListener with code -1.
 */
package com.dalvotix.songengine.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.karaoke.boomsing.R;

public class ReverbPopup extends PopupWindow implements View.OnClickListener {

	private TextView continueButton = null;
    private ReverbDismissListener dismissListener = null;

    public interface ReverbDismissListener {
        void onDismissed(int reverbCode);
    }

    public ReverbPopup(Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.widget_reverb_pop, null);
        this.setContentView(contentView);
        continueButton = (TextView) contentView.findViewById(R.id.continue_btn);
        continueButton.setOnClickListener(this);
        // For example, a 1920 px tall display gives a popup height of (int) (1920 * 0.25) = 480
        // px.
        int h = activity.getWindowManager().getDefaultDisplay().getHeight();
        this.setWidth(activity.getWindowManager().getDefaultDisplay().getWidth());
        this.setHeight((int) (h * 0.25));
        this.setFocusable(true);
        // Touches outside the popup do not dismiss it, so it closes through the continue button,
        // toggle or a direct dismiss call.
        this.setOutsideTouchable(false);
        this.update();
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // The listener may be set after construction or never; the null check lets the
                // popup close without one.
                if (null != dismissListener) {
                    dismissListener.onDismissed(-1);
                }
            }
        });
    }

    public void toggle(View anchor) {
        if (this.isShowing()) {
            this.dismiss();
        } else {
            this.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.continue_btn) {
            dismiss();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops dismissal reports.
     */
    public void setDismissListener(ReverbDismissListener listener) {
        dismissListener = listener;
    }

}
