/*
 * Shows a small centered dialog like a toast, with a message and a success or failure icon, then
 * closes itself three seconds after show. The message and type come from the fragment arguments
 * and are bound in onCreateView. The dismiss guard keeps the delayed close, an earlier close and a
 * finishing activity from clashing, and an optional DismissListener is told when the timer ends.
 */
package com.dalvotix.view.toast;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.dalvotix.utils.DensityUtils;

public class ToastDialog extends DialogFragment {

    private boolean dismissed = false;

    private DismissListener dismissListener;

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so back presses and outside taps do not close it; only dismiss or the
        // timer does.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BaseDialog);
    }


    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Sizes the window to a 145 dp square, converted to pixels, and centers it; this is done
        // in onStart because the dialog window exists by then.
        int size = DensityUtils.dpToPx(getContext(), 145f);
        window.setLayout(size, size);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        bindContent(getArguments(), view);
        return view;
    }

    public void bindContent(Bundle args, View view) {
        if (args == null)
            return;
        String text = args.getString("song_dialog_content");
        if (null != text) {
            TextView textView = (TextView) view.findViewById(R.id.id_tv);
            textView.setText(text);
        }
        // Defaults to success when no type is given; any other non-null type value selects the
        // fail icon, e.g. a song_dialog_toast_type holding any other string shows toast_fail.
        String type = "song_dialog_toast_success";
        if (args.getString("song_dialog_toast_type") != null)
            type = args.getString("song_dialog_toast_type");
        ImageView iconView = (ImageView) view.findViewById(R.id.id_icon);
        // The icon view is null-checked, so a layout from getLayoutId that lacks id_icon still
        // binds its text.
        if (null != iconView) {
            Drawable iconDrawable;
            if (type.equals("song_dialog_toast_success"))
                iconDrawable = getResources().getDrawable(R.drawable.toast_success);
            else
                iconDrawable = getResources().getDrawable(R.drawable.toast_fail);
            iconView.setImageDrawable(iconDrawable);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // When isAdded(), isVisible() or isRemoving() is true, nothing is shown and no timer starts.
            if (isAdded() || isVisible() || isRemoving())
                return;
            super.show(manager, tag);
            // closes itself after three seconds
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    // The listener fires after three seconds even when dismiss() returned early without
                    // dismissing.
                    if (dismissListener != null)
                        dismissListener.onDismiss();
                }
            }, 3000);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void dismiss() {
        // Does nothing when getActivity() is null or finishing, or getDialog() is null or not showing, so a late
        // timer call is harmless.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        if (getDialog() == null || !getDialog().isShowing()) {
            return;
        }
        // Uses the state-loss variant so the timer can close the dialog even after the activity
        // has saved its state.
        super.dismissAllowingStateLoss();
    }

    /**
     * Public and overridable, so a subclass can supply another layout that bindContent fills in
     * the same way.
     */
    public int getLayoutId() {
        return R.layout.dialog_toast;
    }

    public interface DismissListener {
        void onDismiss();
    }
}
