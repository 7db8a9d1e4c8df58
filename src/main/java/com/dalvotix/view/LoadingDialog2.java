/*
 * A loading dialog in loadingDialogStyle that shows a message. The message is either the
 * sp_requesting string or the one passed in. The views are built in onCreate, so the message
 * reaches the TextView only when the dialog is first created.
 */
package com.dalvotix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;

/**
 * 加载对话框2
 */
public
class LoadingDialog2 extends Dialog {
    private TextView messageView;
    private String message;
    private Context context;

    public LoadingDialog2(Context context) {
        super(context, R.style.loadingDialogStyle);
        this.context = context;
        // The default message is read from resources at construction time.
        this.message = context.getResources().getString(R.string.sp_requesting);
    }

    public LoadingDialog2(Context context, String message){
        super(context, R.style.loadingDialogStyle);
        this.context = context;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        messageView = (TextView) findViewById(R.id.tv);
        messageView.setText(message);
        LinearLayout  linearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
        // Background alpha 210 of 255, about 82% opaque.
        linearLayout.getBackground().setAlpha(210);
    }
}
