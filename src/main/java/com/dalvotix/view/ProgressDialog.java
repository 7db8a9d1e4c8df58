/*
 * A centred dialog that cannot be cancelled by the back key or by touching outside, showing a
 * ProgressView and a message. Its content is set in the constructor, so the views exist at once
 * and setMessage works before show().
 */
package com.dalvotix.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.karaoke.boomsing.R;

public
class ProgressDialog extends Dialog {
    private TextView messageView;
    protected ProgressView progressView;

    public ProgressDialog(Context context, String message) {
        super(context, R.style.dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_progress);
        // Centres the window on screen.
        getWindow().getAttributes().gravity = Gravity.CENTER;

        progressView = (ProgressView) findViewById(R.id.progress_view);
        messageView = (TextView) findViewById(R.id.id_tv_loadingmsg);
        if(messageView!=null){
        	messageView.setText(message);
        }
    }


    public void setMessage(String message) {
        messageView.setText(message);
    }
}
