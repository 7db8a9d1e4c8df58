package com.dalvotix.view.loadingdialog.view;

import android.content.Context;
import android.os.SystemClock;

import com.dalvotix.view.LoadingDialog2;

/**
 * Loading dialog set up in a chain: setLoadingText(text) sets the message, setMinShowTime(time)
 * the least time in milliseconds it stays up, show() shows it; close() dismisses it once that
 * time has passed.
 */
public class LoadingDialog {

    private final Context context;
    private String text;
    private long showTime;
    private long shownAt;
    private LoadingDialog2 dialog;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    public LoadingDialog setLoadingText(String text) {
        this.text = text;
        return this;
    }

    public LoadingDialog setMinShowTime(long showTime) {
        this.showTime = showTime;
        return this;
    }

    public void show() {
        dialog = text == null ? new LoadingDialog2(context) : new LoadingDialog2(context, text);
        dialog.show();
        shownAt = SystemClock.uptimeMillis();
    }

    public void close() {
        if (dialog == null) {
            return;
        }
        final LoadingDialog2 shown = dialog;
        dialog = null;
        long left = shownAt + showTime - SystemClock.uptimeMillis();
        if (left > 0) {
            shown.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    shown.dismiss();
                }
            }, left);
        } else {
            shown.dismiss();
        }
    }
}
