/*
 * Shows a non-cancelable, frameless progress dialog with a looping frame animation and two text
 * labels. onCreate turns off cancelling and applies the style. onStart sizes the window to the
 * full screen width and 30% of the screen height, with a transparent background. onCreateView
 * inflates the layout, caches the labels and starts the animation. It also puts an optional
 * argument string into the percent label. setProgressText writes to a label that is bound only in
 * onCreateView, so it may be called only after the view exists. show refuses a second show while
 * the fragment is already attached.
 */
package com.dalvotix.songengine.widget;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.songengine.utils.ScreenUtils;

public class MixProgressDialog extends DialogFragment {
    private TextView progressText;
    private ImageView animationView;
    private TextView percentText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setStyle(STYLE_NO_FRAME, R.style.BaseDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        int dialogWidth = ScreenUtils.getScreenWidth(getActivity());
        int dialogHeight = ScreenUtils.getScreenHeight(getActivity());
        Window window = getDialog().getWindow();
        // Height is truncated to an int, so on a 1920 px tall screen the window is 1920 * 0.30 =
        // 576 px high.
        window.setLayout(dialogWidth * 1, (int) (dialogHeight * 0.30));
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View dialog = layoutInflater.inflate(R.layout.widget_mix_progress_alert, viewGroup, false);
        progressText = (TextView) dialog.findViewById(R.id.mix_progress_tv);
        percentText = (TextView) dialog.findViewById(R.id.id_percentText);
        animationView = (ImageView) dialog.findViewById(R.id.id_ani_iv);
        // The cast requires the image in the layout to carry an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        AnimationDrawable animationDrawable = (AnimationDrawable) animationView.getDrawable();
        animationDrawable.start();

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String contentString = bundle.getString("mixprogress_dialg_content");
            // A missing argument bundle, a missing key or an empty string all leave the label's
            // layout text unchanged.
            if (contentString != null && !contentString.isEmpty()) {
                percentText.setText(contentString);
            }
        }

        return dialog;
    }


    public void setProgressText(String text) {
        progressText.setText(text);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            if (this.isAdded() || this.isVisible() || this.isRemoving()) {
                // skip when the fragment is not in a state to be shown
                return;
            }
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


}
