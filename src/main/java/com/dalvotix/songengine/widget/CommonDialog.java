/*
 * Shows a frameless message dialog that back press cannot cancel, with its logo, title, content,
 * content gravity and button labels taken from an arguments Bundle. The static create methods
 * build that Bundle and install a listener that wraps two Callback objects. onCreateView inflates
 * the layout from getLayoutId, hooks both buttons and binds the Bundle, and onStart sizes the
 * window to three quarters of the screen width. A button click dismisses the dialog and then
 * forwards to the listener, which onDestroy clears. Subclasses change only the layout, by
 * overriding getLayoutId.
 */
package com.dalvotix.songengine.widget;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.MainApplication;
import com.dalvotix.session.Callback;
import com.dalvotix.songengine.utils.ScreenUtils;

/**
 * 基础样式Dialog
 * 展示信息、取消按钮等交互
 */
public class CommonDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set by create or setButtonListener; while it is null, button clicks only dismiss the dialog.
     */
    private CommonDialogListener listener = null;
    private boolean dismissed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back press cannot cancel the dialog, so it closes only through a button or a dismiss
        // call.
        setCancelable(false);
        setStyle(STYLE_NO_FRAME, R.style.BaseDialog);
    }


    @Override
    public void onStart() {
        super.onStart();

        // The window is three quarters of the screen width, e.g. 1080 px gives 1080 * 3 / 4 = 810
        // px.
        int screenWidth = ScreenUtils.getScreenWidth(getActivity());
        ScreenUtils.setScreenFlags(getActivity());
        int popsWidth = screenWidth * 3 / 4;

        // The Dialog and its Window exist by onStart, which is why the window is sized here rather
        // than in onCreate.
        Window window = getDialog().getWindow();
        window.setLayout(popsWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        // The alpha byte 00 makes the window background fully transparent, so only the inflated
        // layout's own drawing shows.
        window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout from getLayoutId must contain both button ids, because the next lines attach
        // listeners to them without a null check.
        View rootView = inflater.inflate(getLayoutId(), container, false);

        rootView.findViewById(R.id.dialog_btn_negative).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_btn_positive).setOnClickListener(this);

        // Arguments are null when the dialog was made with new rather than create; bindContent
        // then leaves the layout unchanged.
        bindContent(getArguments(), rootView);
        return rootView;
    }

    /**
     * Each field is optional: a missing key leaves its view as the layout defines it, and a
     * present one fills the view and makes it visible.
     */
    public void bindContent(Bundle bundle, View rootView) {

        if (bundle == null) {
            return;
        }

        bindLogo(bundle, rootView);
        bindText(bundle, "song_dialog_title", R.id.dialog_title, rootView);
        bindText(bundle, "song_dialog_content", R.id.dialog_content, rootView);
        bindContentGravity(bundle, rootView);
        bindText(bundle, "song_dialog_positce_btn", R.id.dialog_btn_positive, rootView);
        bindText(bundle, "song_dialog_negotive_btn", R.id.dialog_btn_negative, rootView);
    }


    private void bindLogo(Bundle bundle, View rootView) {
        // -1 means no logo; create stores this key only when logoRes is non-null.
        int resId = bundle.getInt("song_dialog_logo", -1);
        if (resId != -1) {
            ImageView logo = (ImageView) rootView.findViewById(R.id.dialog_logo);
            logo.setVisibility(View.VISIBLE);
            logo.setImageResource(resId);
        }
    }

    private void bindContentGravity(Bundle bundle, View rootView) {
        // create never writes this key, so content gravity takes effect only for arguments
        // supplied by other callers.
        int gravity = bundle.getInt("song_dialog_content_gravity", -1);
        if (gravity != -1) {
            ((TextView) rootView.findViewById(R.id.dialog_content)).setGravity(gravity);
        }
    }

    private void bindText(Bundle bundle, String resTextKey, int textViewId, View view) {
        // getString returns null both for a missing key and for a null value stored by create, so
        // both leave the view untouched; an empty string is still shown.
        String text = bundle.getString(resTextKey);
        if (text != null) {
            TextView textView = (TextView) view.findViewById(textViewId);
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        try {
            // Skips the call when the fragment is already attached, showing or being removed, so
            // repeated show calls do not add a second copy.
            if (!isAdded() && !isVisible() && !isRemoving()) {
                super.show(manager, tag);
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        if (clickId == R.id.dialog_btn_negative) {
            // Dismissing with state loss allowed keeps a click that arrives after
            // onSaveInstanceState from throwing.
            dismissAllowingStateLoss();
            if (this.listener != null) {
                this.listener.onNegative();
            }
        } else if (clickId == R.id.dialog_btn_positive) {
            dismissAllowingStateLoss();
            if (this.listener != null) {
                this.listener.onPositive();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the listener releases the Callback objects, and whatever they capture, once the
        // fragment is destroyed.
        this.listener = null;
    }


    /**
     * The listener is a plain field and is not restored, so after the fragment is recreated it
     * stays null until it is set again.
     */
    public void setButtonListener(CommonDialogListener dialogListener) {
        this.listener = dialogListener;
    }

    //dismiss dialog
    @Override
    public void dismiss() {
        // Routes dismiss through dismissAllowingStateLoss, so closing works even after the host's
        // state is saved.
        if (!this.dismissed) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Content-only variant: there is no logo and no title, so the title view keeps its layout
     * state.
     */
    public static CommonDialog create(String content, String positiveBtnString, String negativeBtnString, Callback<Object> positiveCallback, Callback<Object> negativeCallback) {
        return create(null, null, content, positiveBtnString, negativeBtnString, positiveCallback, negativeCallback);
    }

    public static CommonDialog create(String title, String content, String positiveBtnString, String negativeBtnString, Callback<Object> positiveCallback, Callback<Object> negativeCallback) {
        return create(null, title, content, positiveBtnString, negativeBtnString, positiveCallback, negativeCallback);
    }

    /**
     * Either button string may be null to leave that button as the layout has it; a null callback
     * makes that button only close the dialog.
     */
    public static CommonDialog create(Integer logoRes, String title, String content, String positiveBtnString, String negativeBtnString, final Callback<Object> positiveCallback, final Callback<Object> negativeCallback) {

        final CommonDialog dialog = new CommonDialog();

        Bundle bundle = new Bundle();
        if (logoRes != null) {
            bundle.putInt("song_dialog_logo", logoRes);
        }

        bundle.putString("song_dialog_title", title);
        bundle.putString("song_dialog_content", content);
        bundle.putString("song_dialog_positce_btn", positiveBtnString);
        bundle.putString("song_dialog_negotive_btn", negativeBtnString);
        dialog.setArguments(bundle);

        // The anonymous listener captures the dialog and both callbacks, and lives until onDestroy
        // clears it.
        dialog.setButtonListener(new CommonDialogListener() {
            @Override
            public void onPositive() {
                dialog.dismissAllowingStateLoss();
                if (positiveCallback != null) {
                    positiveCallback.accept(null);
                }
            }

            @Override
            public void onNegative() {
                dialog.dismissAllowingStateLoss();
                if (negativeCallback != null) {
                    negativeCallback.accept(null);
                }
            }
        });

        return dialog;
    }

    //展示简单的OK弹窗
    public static void showOkDialog(FragmentManager manager, String content) {
        // The OK label comes from the application's string resources, so no Activity context is
        // needed.
        String okTitle = MainApplication.getInstance().getString(R.string.sp_ok);
        // Null negative label and callbacks leave the negative button as the layout defines it and
        // make OK only dismiss; the fragment tag is null.
        CommonDialog dialog = create(content, okTitle, null, null, null);
        dialog.show(manager, null);
    }

    /**
     * Dialog 布局文件
     */
    public int getLayoutId() {
        // Subclasses override this to swap the layout; the view ids used by onCreateView and
        // bindContent must stay present.
        return R.layout.dialog_base;
    }

    /**
     * Each method runs after the matching button has dismissed the dialog.
     */
    public interface CommonDialogListener {
        void onPositive();

        void onNegative();
    }
}
