/*
 * Shows a full-screen guide of two images that advances on a tap on the image or after five idle
 * seconds, and closes itself after the last image. showIfNeeded shows it at most once, as recorded
 * in a stored preference. A Timer thread counts idle seconds and posts each advance through a
 * Handler created on the main thread in onCreateView, while nextPage resets the count. Both sides
 * touch idleSeconds only inside a lock on the dialog.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.karaoke.boomsing.R;
import com.dalvotix.MyPreference;

import java.util.Timer;
import java.util.TimerTask;

public class GuideDialog extends DialogFragment implements View.OnClickListener {

    private ImageView guideImage;
    private int[] guideImages = {R.drawable.guide0, R.drawable.guide1};
    private int currentPage = 0;
    private int idleSeconds = 0;
    private Handler handler;
    private Timer autoAdvanceTimer;

    public static void showIfNeeded(Fragment fragment) {
        // The flag is set right after showing, so later calls do nothing even if the guide is left
        // early. Nothing happens while fragment or its getFragmentManager() is null.
        if (!MyPreference.INS.isGuideDialogShown()) {
            if (fragment != null) {
                if (fragment.getFragmentManager() != null) {
                    GuideDialog guideDialog = new GuideDialog();
                    guideDialog.show(fragment.getFragmentManager(), "guide_dialog");
                    MyPreference.INS.setGuideDialogShown();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guide, container, false);
        guideImage = (ImageView) rootView.findViewById(R.id.image);
        guideImage.setOnClickListener(this);
        handler = new Handler();
        showCurrentGuide();
        startIdleTimer();
        return rootView;
    }

    // Advances to the next page once the user has been idle for five seconds
    private void startIdleTimer() {
        // The null check keeps a second onCreateView from starting another timer. The first tick
        // comes after one second and then one each second, so with no taps the fifth tick, about
        // five seconds in, posts nextPage.
        if (autoAdvanceTimer == null) {
            autoAdvanceTimer = new Timer();
            autoAdvanceTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    final int idle;
                    synchronized (GuideDialog.this) {
                        idle = ++idleSeconds;
                    }
                    if (idle >= 5) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                nextPage();
                            }
                        });
                    }
                }
            }, 1000, 1000);
        }
    }

    private void showCurrentGuide() {
        if (currentPage < guideImages.length) {
            guideImage.setImageResource(guideImages[currentPage]);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == guideImage) {
            nextPage();
        }
    }

    /**
     * Any advance, by tap or by timer, restarts the idle count, so the next automatic step comes
     * five ticks later.
     */
    private void nextPage() {
        synchronized (this) {
            idleSeconds = 0;
        }
        // The timer is cancelled before closing so it posts no further advances. An
        // IllegalStateException from dismiss() is only printed.
        if (currentPage == guideImages.length - 1) {
            cancelIdleTimer();
            try {
                dismiss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            currentPage += 1;
            showCurrentGuide();
        }
    }

    private void cancelIdleTimer() {
        if (autoAdvanceTimer != null) {
            autoAdvanceTimer.cancel();
            // Clearing the field lets startIdleTimer create a new timer if it is called again.
            autoAdvanceTimer = null;
        }
    }
}
