/*
 * Shows a bottom-anchored comment box as a dialog fragment and hands the typed text to an
 * OnSendListener. onCreateDialog builds the window and adds a text watcher that enables the send
 * button only while the field has text. It also wires a send click that shows a LoadingDialog
 * before calling onSend, and the caller reaches that loading dialog through getLoadingDialog to
 * close it when its request ends. When the dialog is dismissed, the soft keyboard is hidden after
 * a short delay.
 */
package com.dalvotix.view.comment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.karaoke.boomsing.R;
import com.dalvotix.view.loadingdialog.view.LoadingDialog;

public class CommentDialog extends DialogFragment implements DialogInterface.OnKeyListener {
    private Dialog dialog;
    private EditText commentInput;
    private TextView sendButton;
    private int maxLength = 300;
    private String draft = null;
    private String hint;
    /**
     * Public and non-final, so it can also be set or replaced after construction; the send click
     * reads it at click time.
     */
    public OnSendListener listener;
    /**
     * Holds the most recent loading dialog; each send click creates a new one and overwrites this
     * field, so only the latest is reachable.
     */
    private LoadingDialog loadingDialog;

    public CommentDialog() {

    }

    /**
     * The listener arrives only through this constructor. An instance rebuilt through the no-arg
     * one has a null listener, and tapping send then does nothing.
     */
    @SuppressLint("ValidFragment")
    public CommentDialog(String hint, OnSendListener listener) {
        this.hint = hint;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.BottomDialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = View.inflate(getActivity(), R.layout.comment_dialog_layout, null);
        dialog.setContentView(contentView);

        // 设置触摸对话框意外的地方取消对话框
        dialog.setCanceledOnTouchOutside(true);
        commentInput = (EditText) contentView.findViewById(R.id.dialog_comment_content);
        sendButton = (TextView) contentView.findViewById(R.id.dialog_comment_send);
        // Anchors the window to the bottom at full width and dims what lies behind by half;
        // FLAG_DIM_BEHIND is added so that dimAmount takes effect.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.alpha = 1.0f;
        windowParams.dimAmount = 0.5f;
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        commentInput.setHint(hint);
        // Starts disabled because the field begins empty; the watcher below flips it as the length
        // crosses zero, e.g. typing one character enables it and deleting that character disables
        // it again.
        sendButton.setEnabled(false);

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at click time because the button state alone does not stop the
                // click handler; TextUtils.isEmpty tests only for zero length, so a comment of
                // just spaces still passes and is sent.
                if (TextUtils.isEmpty(commentInput.getText().toString())) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.sp_comment_must_exist), Toast.LENGTH_LONG).show();
                } else if (listener != null) {
                    // The loading dialog is shown before onSend runs, so the listener can close it
                    // through getLoadingDialog once its request finishes. With a null listener
                    // nothing is shown or sent.
                    loadingDialog = new LoadingDialog(getContext());
                    loadingDialog.setLoadingText(getResources().getString(R.string.sp_requesting))
                            .setMinShowTime(1L)
                            .show();
                    listener.onSend(commentInput.getText().toString());
                }
            }
        });

        commentInput.setFocusable(true);
        commentInput.setFocusableInTouchMode(true);
        commentInput.requestFocus();
        // Created here, on the thread that builds the dialog, so the delayed keyboard hide is
        // posted back to that thread's looper.
        final Handler handler = new Handler();

        // 设置DismissListener
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Hides the keyboard 200 ms after dismissal rather than at once; hideKeyboard
                // reads the activity's current focus at that later moment.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideKeyboard();
                    }
                }, 200);
            }
        });
        return dialog;
    }

    /**
     * Returns null until the first send click, and afterwards the loading dialog made by the
     * latest click.
     */
    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    public void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // If getActivity() or its current focus is null, the NullPointerException is swallowed and the
            // keyboard is left as is.
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (NullPointerException ex) {}
    }

    public interface OnSendListener {
        void onSend(String comment);
    }

    /**
     * 接管系统的返回事件
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        Log.d("keypress", "back presss2");
        // Only the release of back is consumed and runs dismiss(). The press-down and all other keys
        // return false and get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Log.d("keypress", "back presss");

            dismiss();
            return true;
        }
        Log.d("keypress", "back presss1");

        return false;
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
