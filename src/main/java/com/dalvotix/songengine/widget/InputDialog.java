/*
 * Shows a text-entry dialog with a hint, a length limit and two buttons, configured through an
 * arguments Bundle that InputDialogBuilder fills. onCreateView inflates the layout and binds the
 * Bundle, onStart sizes the window, and onResume focuses the field and toggles the soft keyboard
 * after a short delay. Each button click passes the current text to InputDialogCallback, and its
 * boolean answer decides whether the dialog closes. The callback is a plain field, so after
 * recreation onCreate looks for it on the parent fragment or the activity.
 */
package com.dalvotix.songengine.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.songengine.utils.ScreenUtils;

/**
 * 输入框Dialog
 * 左右按钮点击时回调输入内容
 */
public class InputDialog extends DialogFragment implements View.OnClickListener {

    /**
     * When this is null, button clicks do nothing and the dialog stays cancelable.
     */
    private InputDialogCallback callback;

    /**
     * Assigned in onCreateView and read by bindContent, the delayed focus task and onClick, all of
     * which run after that assignment.
     */
    private EditText editText;

    public void setCallback(InputDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null savedInstanceState means the fragment was recreated and the callback set by
        // the builder is gone. The parent fragment is checked before the activity, so a fragment
        // host wins when both implement the interface.
        if (savedInstanceState != null && callback == null) {
            if (getParentFragment() instanceof InputDialogCallback) {
                callback = (InputDialogCallback) getParentFragment();
            } else if (getActivity() instanceof InputDialogCallback) {
                callback = (InputDialogCallback) getActivity();
            }
        }
        // With a callback, back press cannot cancel the dialog, so it closes only when the
        // callback returns true; without one it stays cancelable, because the buttons then do
        // nothing.
        setCancelable(callback == null);
        setStyle(STYLE_NO_FRAME, R.style.BaseDialog);
    }


    @Override
    public void onStart() {
        super.onStart();

        int screenWidth = ScreenUtils.getScreenWidth(getActivity());
        ScreenUtils.setScreenFlags(getActivity());
        // Three quarters of the screen width, e.g. 1440 px gives 1080 px.
        int popsWidth = screenWidth * 3 / 4;

        Window window = getDialog().getWindow();
        window.setLayout(popsWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_input, container, false);

        rootView.findViewById(R.id.dialog_btn_left).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_btn_right).setOnClickListener(this);
        editText = (EditText) rootView.findViewById(R.id.edit_text);

        Bundle bundle = getArguments();
        bindContent(bundle, rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs 300 ms after every resume, so returning to the dialog also refocuses the field and
        // toggles the keyboard again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();

                InputMethodManager inputManager =
                        (InputMethodManager) editText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the current keyboard state rather than forcing the
                // keyboard open.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    public void bindContent(Bundle bundle, View rootView) {

        if (bundle == null) {
            return;
        }
        // The length filter replaces any existing filters on the field. Builder-made dialogs carry
        // maxLength 50, while a Bundle without the key gives getInt's default of 0 and blocks all
        // typing.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(bundle.getInt("maxLength"))});
        // The hint and the left and right labels are each skipped when their key is missing or
        // null, keeping the layout's values.
        bindHint(bundle, "hint", R.id.edit_text, rootView);
        bindButtonText(bundle, "left", R.id.dialog_btn_left, rootView);
        bindButtonText(bundle, "right", R.id.dialog_btn_right, rootView);
    }

    private void bindHint(Bundle bundle, String resTextKey, int textViewId, View view) {
        String text = bundle.getString(resTextKey);
        if (text != null) {
            TextView textView = (TextView) view.findViewById(textViewId);
            textView.setHint(text);
            textView.setVisibility(View.VISIBLE);
        }
    }


    private void bindButtonText(Bundle bundle, String resTextKey, int textViewId, View view) {
        String text = bundle.getString(resTextKey);
        if (text != null) {
            TextView textView = (TextView) view.findViewById(textViewId);
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        // The text is read at click time, so whatever the field holds then, including an empty
        // string, goes to the callback.
        String input = editText.getText().toString();
        int clickId = v.getId();
        if (clickId == R.id.dialog_btn_left) {
            // dismiss() is called only when the callback returns true. A false return skips it and
            // leaves the typed text in place.
            if (this.callback.onLeftClick(input)) {
                dismiss();
            }
        } else if (clickId == R.id.dialog_btn_right) {
            if (this.callback.onRightClick(input)) {
                dismiss();
            }
        }
    }

    /**
     * Each method returns true to close the dialog and false to keep it open with the typed text.
     */
    public interface InputDialogCallback {
        boolean onLeftClick(String content);

        boolean onRightClick(String content);
    }

    /**
     * The dialogs it builds always have all four argument keys. Only hint and callback have
     * setters, so the labels stay "No" and "Yes" and the limit stays 50.
     */
    public static class InputDialogBuilder {

        private InputDialog dialog;
        private InputDialogCallback callback;
        private String hint = "";
        private String rightText = "Yes";
        private String leftText = "No";
        private int maxLength = 50;

        public InputDialog build() {
            // Each build creates a new InputDialog, so one builder can produce several dialogs
            // that share the same callback.
            dialog = new InputDialog();
            Bundle bundle = new Bundle();
            bundle.putString("hint", this.hint);
            bundle.putString("right", this.rightText);
            bundle.putString("left", this.leftText);
            bundle.putInt("maxLength", this.maxLength);
            dialog.setArguments(bundle);
            // The callback is set directly on the instance and not stored in the Bundle, which is
            // why onCreate looks it up again after recreation.
            dialog.setCallback(callback);
            return dialog;
        }

        public InputDialogBuilder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public InputDialogBuilder setCallback(InputDialogCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
