/*
 * Builds a dialog from the confirm_dialog layout, with a title, a confirm text and a cancel text
 * taken from the constructor, and sets the window width to 80% of the screen. The content is built
 * in onCreate, so nothing is inflated until the dialog is first shown. Each button click is
 * forwarded to the ConfirmListener given by setConfirmListener.
 */
package com.dalvotix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.karaoke.boomsing.R;

/**
 * A dialog with a title and a confirm and a cancel button.
 */
public class ConfirmDialog extends Dialog {

    private Context context;

    // 标题
    private String title;

    // 确认按钮
    private String confirmText;

    // 取消按钮
    private String cancelText;

    // 按钮点击监听
    private ConfirmListener listener;

    /**
     * confirmText and cancelText must be non-null, because buildContent calls isEmpty on them. An
     * empty string keeps the button text that the layout defines.
     */
    public ConfirmDialog(Context context, String title, String confirmText, String cancelText) {
        super(context, R.style.dialog);
        this.context = context;
        this.title = title;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildContent();
    }

    public void buildContent() {

        //使用confirm_dialog.xml布局
        View view = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);
        this.setContentView(view);

        TextView titleTextView = view.findViewById(R.id.title);
        TextView confirm = view.findViewById(R.id.confirm);
        TextView cancel = view.findViewById(R.id.cancel);

        titleTextView.setText(title);
        if (!confirmText.isEmpty()) {
            confirm.setText(confirmText);
        }
        if (!cancelText.isEmpty()) {
            cancel.setText(cancelText);
        }
        confirm.setOnClickListener(new ButtonClickListener());
        cancel.setOnClickListener(new ButtonClickListener());

        //调整dialog背景大小
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams windowParams = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        DisplayMetrics metrics = context.getResources().getDisplayMetrics(); // 获取屏幕宽、高用
        // Only the width is changed. On a screen 1080 pixels wide, 1080 * 0.8 gives 864 pixels,
        // truncated by the int cast.
        windowParams.width = (int) (metrics.widthPixels * 0.8);
        dialogWindow.setAttributes(windowParams);
    }

    public void setConfirmListener(ConfirmListener listener){
        this.listener = listener;
    }

    /**
     * One class handles both buttons and tells them apart by view id. It does not dismiss the
     * dialog, and a listener must be set before either button is clicked.
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirm:
                    listener.onConfirm();
                    break;
                case R.id.cancel:
                    listener.onCancel();
                    break;
            }
        }
    }

    public interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }
}
