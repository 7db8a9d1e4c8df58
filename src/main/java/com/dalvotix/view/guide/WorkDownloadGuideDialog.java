/*
 * Shows a full-screen, frameless guide image only while a preference flag says it has not been
 * shown, and sets that flag right after queuing it. The dialog closes itself three seconds after
 * its view is created, or earlier when the image is tapped. A background timer triggers the close,
 * which is posted through a handler so that dismissal runs on the thread that created the view.
 * The timer field also acts as a guard, so only the first close path dismisses.
 */
package com.dalvotix.view.guide;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.karaoke.boomsing.R;
import com.dalvotix.MyPreference;

import java.util.Timer;
import java.util.TimerTask;

public class WorkDownloadGuideDialog extends DialogFragment implements View.OnClickListener{
    private ImageView image;

    public static void show(FragmentManager manager) {
        // A null manager or an already-set flag makes this do nothing.
        if (MyPreference.INS.isGuideWorkDownloadDialogShown() || manager == null) {
            return;
        }
        new WorkDownloadGuideDialog().show(manager, "work_download_guide_dialog");
        MyPreference.INS.setGuideWorkDownloadDialogShown();
    }

    private Timer timer;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus the FullScreen style lets the image cover the whole window.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_work_download, container, false);
        image = (ImageView) view.findViewById(R.id.image);
        image.setOnClickListener(this);
        // The handler must exist before the timer is scheduled, because the timer task posts
        // through it.
        handler = new Handler();
        scheduleAutoClose();
        return view;
    }

    private void scheduleAutoClose() {
        // The null check stops a recreated view from scheduling a second timer while one is
        // pending.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer runs tasks on its own thread, so the close is handed to the handler's
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissGuide();
                        }
                    });
                }
            }, 3000);

        }
    }

    @Override
    public void onClick(View v) {
        if(v == image){
            dismissGuide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending close from firing after destruction, and the null timer makes
        // any later close call return early.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    private void dismissGuide() {
        // A null timer means a close already ran or the fragment was destroyed, so a second tap or
        // a late task does nothing.
        if(timer == null){
            return;
        }
        cancelTimer();

        // dismiss() throws IllegalStateException once the host has saved its state; that case is
        // only logged.
        try{
            dismiss();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
