/*
 * Single-instance helper that pops up a bubble with a delete action just above a given view,
 * dimming the activity while it is open. showAtView inflates the bubble, wires its delete button
 * to the caller's callback, positions it from the target's screen location and returns the window.
 * Any dismissal, by click or otherwise, restores the activity's full opacity.
 */
package com.dalvotix.songengine.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.karaoke.boomsing.R;
import com.dalvotix.session.Callback;
import com.dalvotix.utils.ScreenUtil;

/**
 * 聊天时弹出气泡框
 */
public enum PopupWindowHelper {
    /**
     * The only enum constant, used as a stateless singleton.
     */
    INS;

    public PopupWindow showAtView(Activity activity, View targetView, Callback<Object> callback) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_window_chat_item, null);

        // width 8/10 of device width
        final PopupWindow popupWindow = new PopupWindow(contentView, ScreenUtil.getScreenWidth(activity) * 8 / 10, WindowManager.LayoutParams.WRAP_CONTENT);
        contentView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismissal; with a null callback, delete only closes the
                // bubble.
                if (callback != null) {
                    callback.accept(null);
                }
                popupWindow.dismiss();
            }
        });


        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Every dismissal path restores alpha 1.0, undoing the dimming applied after showing.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(activity, 1.0f);
            }
        });

        int[] screen = new int[2];
        targetView.getLocationOnScreen(screen);
        // Measuring with the final width fixed and the height unbounded gives the bubble's height
        // before layout, which is needed to place it above the target.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtil.getScreenWidth(activity) * 8 / 10, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // x = screen width / 10 centers the 8/10-wide bubble (1080 px: x = 108, right edge 972). y
        // = the target's top minus the bubble height, so the bubble's bottom touches the target's
        // top.
        popupWindow.showAtLocation(targetView, Gravity.NO_GRAVITY, ScreenUtil.getScreenWidth(activity) / 10, screen[1] - contentView.getMeasuredHeight());

        setWindowAlpha(activity, 0.5f);

        return popupWindow;
    }

    private void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
