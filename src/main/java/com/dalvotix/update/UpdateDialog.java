/*
 * Shows a full-screen update prompt with scrollable tips text, an update button that hands off to
 * UpdateInstaller and, when the dialog is cancelable, a close button. showIfNeeded builds and
 * shows it at most once per process, choosing the tips text and whether the user may dismiss it.
 * Activity results reaching the fragment are forwarded to the installer.
 */
package com.dalvotix.update;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.MainApplication;
import com.dalvotix.MyPreference;
import com.dalvotix.bean.UpdateBean;
import com.dalvotix.songengine.utils.ScreenUtils;
import com.midenix.songengine.utils.ValidationUtils;

public class UpdateDialog extends DialogFragment implements View.OnClickListener,UpdateInstaller.UpdateListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.BaseDialog);
        // The dialog itself is the installer's listener, and the installer keeps the fragment's
        // context for starting activities.
        installer = new UpdateInstaller(this,getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        int width = ScreenUtils.getScreenWidth(getActivity());
        int height = ScreenUtils.getScreenHeight(getActivity());
        Window window = getDialog().getWindow();
        window.setLayout(width, height);
        // Alpha 0 makes the window background fully transparent, so only the inflated layout
        // shows.
        window.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        window.setGravity(Gravity.CENTER);
    }
    private UpdateInstaller installer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update, container, false);
        updateButton = view.findViewById(R.id.update);
        updateButton.setOnClickListener(this);
        closeBox = view.findViewById(R.id.close_box);
        closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        contentView = (TextView) view.findViewById(R.id.text_content);
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentView.setText(tips);
        // A forced update hides the whole close area instead of only disabling the button.
        if (!isCancelable()){
            closeBox.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    private View updateButton;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        installer.handleActivityResult(requestCode, resultCode, data);
    }

    private String tips;
    private TextView contentView;
    private View closeButton;
    private View closeBox;

    @Override
    public void onClick(View v) {
        if (v == updateButton) {
            installer.startUpdate();
        } else if (v == closeButton){
            dismiss();
        }
    }

    /**
     * Fragments are re-created through a public no-argument constructor, so tips are passed
     * through setTips rather than as a constructor argument.
     */
    public UpdateDialog() {
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    private static boolean shown = false;

    public static void showIfNeeded(FragmentManager manager, String tips, boolean compel) {
        // The static flag stays set for the life of the process, even after the dialog is closed.
        if (shown) {
            return;
        }

        shown = true;
        UpdateBean bean = MyPreference.INS.loadUpdateBean();
        // Tips fall back from the argument to the saved UpdateBean's tips, then to the
        // sp_update_tips string resource.
        if (!ValidationUtils.isNonEmptyString(tips)) {
            tips = bean.getUpdateTips().getTips();
        }
        if (!ValidationUtils.isNonEmptyString(tips)) {
            tips = MainApplication.getInstance().getString(R.string.sp_update_tips);
        }


        UpdateDialog dialog = new UpdateDialog();
        // When compel is true the dialog is non-cancelable, which also hides its close box in
        // onCreateView.
        dialog.setCancelable(!compel);
        dialog.setTips(tips);
        dialog.show(manager, "update");
    }
}
