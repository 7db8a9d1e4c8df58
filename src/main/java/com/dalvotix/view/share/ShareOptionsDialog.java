/*
 * Displays a bottom sheet of share targets and forwards each tap to a ShareOptionsListener,
 * leaving the actual sharing to that listener. onCreateDialog sets up a dimmed, full-width bottom
 * window. Then bindViews looks up the buttons and setupListeners attaches their click handlers, in
 * that order because the handlers go on the views just found. The in-app share button can be
 * hidden by calling hideInstationButton before the dialog is created.
 */
package com.dalvotix.view.share;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;

public class ShareOptionsDialog extends DialogFragment {
    private Dialog dialog;
    private TextView cancelButton;
    private LinearLayout instationButton;
    private LinearLayout copyButton;
    private LinearLayout facebookButton;
    private LinearLayout whatsappButton;
    /**
     * Read only in bindViews, so changing it after the dialog's views exist has no effect on the
     * sheet already shown.
     */
    private boolean hideInstation = false;
    /**
     * Public so callers can reach the content container; it stays null until onCreateDialog has
     * run.
     */
    public LinearLayout contentLayout;
    /**
     * Public and non-final; each click handler reads it at tap time and does nothing while it is
     * null.
     */
    public ShareOptionsListener listener;


    public ShareOptionsDialog() {

    }

    @SuppressLint("ValidFragment")
    public ShareOptionsDialog(ShareOptionsListener listener) {
        this.listener = listener;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.ShareDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = View.inflate(getActivity(), R.layout.share_dialog_layout, null);
        dialog.setContentView(contentView);
        // 设置触摸对话框意外的地方取消对话框
        dialog.setCanceledOnTouchOutside(true);
        // Anchors the window at the bottom, stretches it to full width and dims the screen behind
        // by half; FLAG_DIM_BEHIND makes dimAmount apply.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.alpha = 1.0f;
        windowParams.dimAmount = 0.5f;
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        bindViews(contentView);
        setupListeners();
        return dialog;
    }

    private void bindViews(View view) {
        cancelButton = (TextView) view.findViewById(R.id.sharedialog_cancel);
        instationButton = (LinearLayout) view.findViewById(R.id.sharedialog_instation);
        facebookButton = (LinearLayout) view.findViewById(R.id.sharedialog_facebook);
        copyButton = (LinearLayout) view.findViewById(R.id.sharedialog_copy);
        whatsappButton = (LinearLayout) view.findViewById(R.id.sharedialog_whatsapp);
        this.contentLayout = (LinearLayout) view.findViewById(R.id.id_contentConLl);

        if (hideInstation) {
            instationButton.setVisibility(View.GONE);
        }
    }

    private void setupListeners() {
        // Cancel only closes the sheet and tells the listener nothing. The four target buttons
        // forward their taps without closing the sheet, leaving that choice to the listener.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        instationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInstationClick();
                }
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFacebookClick();
                }
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWhatsAppClick();
                }
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCopyClick();
                }
            }
        });
    }

    public interface ShareOptionsListener {
        void onFacebookClick();
        void onCopyClick();
        void onWhatsAppClick();
        void onInstationClick();
    }

    /**
     * Only sets the flag; it has to be called before the dialog's views are bound, or the button
     * stays visible.
     */
    public void hideInstationButton() {
        this.hideInstation = true;
    }



    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // When isAdded(), isVisible() or isRemoving() is true, nothing is shown. An IllegalStateException in this
            // block is printed, not thrown.
            if (isAdded() || isVisible() || isRemoving())
                return;
            super.show(manager, tag);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }
}
