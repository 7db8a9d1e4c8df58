/*
 * Inflates the layout in setContentView, but copies the width and focus settings onto the
 * PopupWindow only in createPopup, so the setters must come first. Showing measures the content
 * unbounded and places it off the given anchor, or the stored one if none is given. For an
 * Activity it also lays a black overlay on the root view, with alpha 255 times the dim value (0.4
 * gives 102), until dismiss removes it.
 */
package com.zyyoona7.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.PopupWindow;

/**
 * Stand-in for EasyPopup 1.0 (not served), on the platform's PopupWindow: a popup of one layout,
 * shown next to an anchor view, that closes on an outside tap and can dim the activity behind it.
 * The one placement the app asks for, vertical 1 and horizontal 4, puts it above the anchor with
 * the right edges lined up; any other value centres it on that axis.
 */
public class EasyPopup {
    private final Context context;
    private final PopupWindow popupWindow = new PopupWindow();
    private View contentView;
    private View anchorView;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean focusAndOutsideEnable;
    private boolean dimEnable;
    private float dimValue;
    private ColorDrawable dim;

    public EasyPopup(Context context) {
        this.context = context;
    }

    public EasyPopup setContentView(int layoutId) {
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        return this;
    }

    public EasyPopup setWidth(int width) {
        this.width = width;
        return this;
    }

    public EasyPopup setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    public EasyPopup setFocusAndOutsideEnable(boolean focusAndOutsideEnable) {
        this.focusAndOutsideEnable = focusAndOutsideEnable;
        return this;
    }

    public EasyPopup setBackgroundDimEnable(boolean dimEnable) {
        this.dimEnable = dimEnable;
        return this;
    }

    public EasyPopup setDimValue(float dimValue) {
        this.dimValue = dimValue;
        return this;
    }

    public EasyPopup createPopup() {
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(width);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(focusAndOutsideEnable);
        popupWindow.setOutsideTouchable(focusAndOutsideEnable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                clearDim();
            }
        });
        return this;
    }

    public View getView(int viewId) {
        return contentView == null ? null : contentView.findViewById(viewId);
    }

    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity, int x, int y) {
        View target = anchor != null ? anchor : anchorView;
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = width > 0 ? width : contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();
        int offsetX = horizGravity == 4 ? target.getWidth() - popupWidth : (target.getWidth() - popupWidth) / 2;
        int offsetY = vertGravity == 1 ? -(target.getHeight() + popupHeight) : -(target.getHeight() + popupHeight) / 2;
        applyDim();
        popupWindow.showAsDropDown(target, offsetX + x, offsetY + y);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    private void applyDim() {
        if (dimEnable && context instanceof Activity) {
            ViewGroup root = (ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView();
            dim = new ColorDrawable(Color.BLACK);
            dim.setBounds(0, 0, root.getWidth(), root.getHeight());
            dim.setAlpha((int) (255 * dimValue));
            root.getOverlay().add(dim);
        }
    }

    private void clearDim() {
        if (dim != null && context instanceof Activity) {
            ViewGroupOverlay overlay = ((ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView()).getOverlay();
            overlay.remove(dim);
            dim = null;
        }
    }
}
